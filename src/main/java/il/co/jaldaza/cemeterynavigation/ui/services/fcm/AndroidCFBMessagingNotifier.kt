/*
 * Declares the hook through which incoming cloud messages are pushed to listeners; its companion
 * is the service-locator key used to look it up.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.fcm

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.cloudMessaging.FBCMessaging

interface AndroidCFBMessagingNotifier {
    fun notify(message: FBCMessaging.Message)

    companion object : ServiceLocator.Key<AndroidCFBMessagingNotifier>
}
