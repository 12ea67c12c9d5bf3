/*
 * Sends the given route onward when an admin token exists; otherwise wraps it in SignInRouting.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRouting

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.AdminAuthService

fun routingTasksSignInRedirectTo(redirect: Routing): Routing {
    return when (inject(AdminAuthService).currentToken()) {
        // The original route is kept as SignInRouting's redirect.
        null -> SignInRouting(redirect)
        else -> redirect
    }
}
