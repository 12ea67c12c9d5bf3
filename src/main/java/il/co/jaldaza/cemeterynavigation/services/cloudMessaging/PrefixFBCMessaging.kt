/*
 * Wraps another messaging service and adds a fixed prefix to every topic name on subscribe and
 * unsubscribe, with no separator. For example, prefix "dev_" with name "news" becomes "dev_news".
 */
package il.co.jaldaza.cemeterynavigation.services.cloudMessaging

import il.co.jaldaza.kmp.reactive.Observable

internal class PrefixFBCMessaging(private val messaging: FBCMessaging, private val prefix: String):
    FBCMessaging {
    override suspend fun subscribeToTopic(name: String)
        = messaging.subscribeToTopic(prefix+name)
    override suspend fun unsubscribeFromTopic(name: String)
        = messaging.unsubscribeFromTopic(prefix+name)
    /**
     * Messages are not filtered by prefix, so observers see everything the wrapped service
     * delivers.
     */
    override val onMessageReceived: Observable<FBCMessaging.Message>
        get() = messaging.onMessageReceived
}
