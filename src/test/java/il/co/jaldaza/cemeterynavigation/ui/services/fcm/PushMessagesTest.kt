/*
 * Feeds three messages straight into AppFirebaseMessagingService.onMessageReceived and checks two
 * outputs. The first is the data map each message hands to FBCMessaging subscribers. The second is
 * the set of notifications posted. The subscription is made before the service is created and
 * lasts forever, so it records every message in order.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.cloudMessaging.FBCMessaging
import il.co.jaldaza.kmp.reactive.Lifetime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {

    @Test
    fun everyMessageReachesSubscribersAndOnlyNotificationMessagesAreShown() {
        val context = RuntimeEnvironment.getApplication()
        val received = mutableListOf<Map<String, String>>()
        inject(FBCMessaging).onMessageReceived.subscribe(Lifetime.forever) { received += it.data }
        val service = Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))

        // A data-only message must reach subscribers without posting anything.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").addData("event", "e1").build())
        assertEquals(0, notifications.allNotifications.size)

        // Built from a raw bundle because RemoteMessage.Builder cannot set the gcm.n keys that
        // give a message its notification part.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("event", "e2")
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Funeral")
            putString("gcm.n.body", "Today at 16:00")
        }))
        // Has no title, body or data. It still reaches subscribers as a null event, and its
        // notification must fall back to the app name as title.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("gcm.n.e", "1") }))

        assertEquals(listOf("e1", "e2", null), received.map { it["event"] })
        val extras = notifications.allNotifications.map { it.extras }
        assertEquals(
            setOf("Funeral" to "Today at 16:00", context.getString(R.string.app_name) to null),
            extras.map { it.getCharSequence(Notification.EXTRA_TITLE)?.toString() to it.getCharSequence(Notification.EXTRA_TEXT)?.toString()?.ifEmpty { null } }.toSet(),
        )
    }
}
