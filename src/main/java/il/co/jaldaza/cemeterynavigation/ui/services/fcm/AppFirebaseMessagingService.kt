/*
 * Receives push messages from Firebase. Each message's data map is first forwarded to the notifier
 * obtained from the service locator. Then, only when the message also carries a notification
 * payload, a system notification is posted on the general channel. Subscribers therefore get the
 * data whether or not a notification is shown.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.fcm

import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.cloudMessaging.FBCMessaging
import il.co.jaldaza.cemeterynavigation.ui.services.AppNotificationChannel
import il.co.jaldaza.cemeterynavigation.ui.services.newNotificationBuilder
import il.co.jaldaza.cemeterynavigation.ui.services.notifyGlobally
import il.co.jaldaza.cemeterynavigation.ui.services.setJaldazaDefaults

@Suppress("unused")
class AppFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        inject(AndroidCFBMessagingNotifier).notify(FBCMessaging.Message(data = remoteMessage.data))

        remoteMessage.notification?.let { showRemoteMessage(this, it) }
    }

    private fun showRemoteMessage(
        context: Context,
        notification: RemoteMessage.Notification
    ) {
        // A missing title falls back to the app name, and a missing body falls back to an empty
        // string.
        val androidNotification = context.newNotificationBuilder(AppNotificationChannel.General)
            .setJaldazaDefaults()
            .setContentTitle(notification.title ?: context.getString(R.string.app_name))
            .setContentText(notification.body ?: "")
            .build()

        context.notifyGlobally(androidNotification)
    }
}
