/*
 * Adapts AdminAuthService to the HTTP layer's token getter by direct delegation. With
 * BasicAuthService behind it, a refresh clears the session and throws rather than returning a
 * token.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksAuth.impl

import il.co.jaldaza.cemeterynavigation.services.restapi.Http
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.AdminAuthService

class TasksTokenGetter(
    private val authServiceLazy: Lazy<AdminAuthService>,
) : Http.TokenGetter {

    /**
     * The service is created on the first token request, not when this getter is built.
     */
    private fun getAuthService() = authServiceLazy.value

    override fun currentToken(): String? {
        return getAuthService().currentToken()
    }

    override suspend fun refreshToken(): String? {
        return getAuthService().refreshToken()
    }
}
