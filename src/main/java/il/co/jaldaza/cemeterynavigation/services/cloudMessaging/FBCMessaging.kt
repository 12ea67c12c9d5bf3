/*
 * Declares a topic-based cloud messaging contract: subscribe or unsubscribe by topic name, and
 * observe incoming messages that carry a string-to-string data map.
 */
package il.co.jaldaza.cemeterynavigation.services.cloudMessaging

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.reactive.Observable

interface FBCMessaging {
    class Message(val data: Map<String, String>)
    suspend fun subscribeToTopic(name: String)
    suspend fun unsubscribeFromTopic(name: String)
    val onMessageReceived: Observable<Message>
    companion object: ServiceLocator.Key<FBCMessaging>

    /**
     * A key separate from the companion key, so a second implementation can be looked up on its
     * own.
     */
    object PlatformKey: ServiceLocator.Key<FBCMessaging>
}
