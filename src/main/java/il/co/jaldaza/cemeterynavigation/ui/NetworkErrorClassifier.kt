/*
 * Declares a service-locator key for a classifier that decides whether a Throwable is a network
 * error and supplies an optional message for it.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator

interface NetworkErrorClassifier {
	fun isNetworkError(error: Throwable): Boolean
	fun messageForNetworkError(error: Throwable): String?
	
	companion object : ServiceLocator.Key<NetworkErrorClassifier>
}
