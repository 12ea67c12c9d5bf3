/*
 * Declares the minimal reporting contract (named events with string pairs, a user property and
 * error logging), obtained through its ServiceLocator companion key.
 */
package il.co.jaldaza.cemeterynavigation.services.reports

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator

interface BasicReports {
    fun event(name: String, vararg params: Pair<String, String>)

    fun setUserProperty(property: Reports.UserProperty, value: String?)

    fun logError(error: Throwable)

    companion object : ServiceLocator.Key<BasicReports>
}
