/*
 * Picks the messaging by environment: test builds get a wrapper that adds the prefix, others get
 * the messaging passed in.
 */
package il.co.jaldaza.cemeterynavigation.services.cloudMessaging

/**
 * In a test environment every topic name is prefixed with "test_", so test builds subscribe to
 * different topics than production, e.g. "news" becomes "test_news".
 */
fun EnvironmentFBCMessaging(messaging: FBCMessaging,testEnvironment: Boolean)
    = if(testEnvironment) {
        PrefixFBCMessaging(messaging,"test_")
    } else {
        // Production gets the same instance, unwrapped.
        messaging
    }
