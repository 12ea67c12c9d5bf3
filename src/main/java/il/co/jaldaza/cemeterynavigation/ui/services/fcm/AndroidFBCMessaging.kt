/*
 * Bridges Firebase Cloud Messaging into the app's FBCMessaging interface. Messages handed to
 * notify are emitted on the onMessageReceived subject, and topic subscription calls are forwarded
 * to the FirebaseMessaging instance taken at construction.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.fcm

import com.google.firebase.messaging.FirebaseMessaging
import il.co.jaldaza.cemeterynavigation.services.cloudMessaging.FBCMessaging
import il.co.jaldaza.kmp.reactive.Subject
import kotlinx.coroutines.tasks.await

internal class AndroidFBCMessaging: FBCMessaging, AndroidCFBMessagingNotifier {
    private val fmc = FirebaseMessaging.getInstance()

    override val onMessageReceived: Subject<FBCMessaging.Message> = Subject()

    // From AndroidCFBMessagingNotifier
    override fun notify(message: FBCMessaging.Message) {
        onMessageReceived.invoke(message)
    }

    // From FBCMessaging
    override suspend fun subscribeToTopic(name: String) {
        // Suspends until the Firebase task completes; await rethrows the task's exception if the
        // task fails.
        fmc.subscribeToTopic(name).await()
    }

    override suspend fun unsubscribeFromTopic(name: String) {
        fmc.unsubscribeFromTopic(name).await()
    }
}
