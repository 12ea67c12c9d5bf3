package il.co.jaldaza.cemeterynavigation.services.appContext

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.time.KmpLocale

/**
 * Application-wide facts about the running app, registered in the service locator under its
 * companion object so callers can look it up by type.
 */
interface AppContext {

    /** Service locator key */
    companion object : ServiceLocator.Key<AppContext>

    /** Whether the application runs in debug mode */
    fun debugMode(): Boolean

    /** The application's version string */
    fun versionString(): String

    /** An identifier of the running application instance */
    fun instanceId(): String?

    /** The platform identifier */
    fun platform(): String

    /** The current locale */
    fun currentLocale(): KmpLocale

}
