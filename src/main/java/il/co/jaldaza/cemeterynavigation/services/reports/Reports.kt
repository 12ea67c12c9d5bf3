/*
 * Adds logErrorIfNeeded to the basic reporting calls, so callers can pass every error and leave
 * the choice of what to report to the implementation.
 */
package il.co.jaldaza.cemeterynavigation.services.reports

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator

interface Reports {
    /**
     * Each property carries the key it is reported under in firebaseName, which is separate from
     * the enum constant's own name.
     */
    enum class UserProperty(val firebaseName: String) {
        UserKind("app_user_kind")
    }

    fun event(name: String, vararg params: Pair<String, String>)

    fun setUserProperty(property: UserProperty, value: String?)

    fun logError(error: Throwable)

    fun logErrorIfNeeded(error: Throwable)

    companion object : ServiceLocator.Key<Reports>
}
