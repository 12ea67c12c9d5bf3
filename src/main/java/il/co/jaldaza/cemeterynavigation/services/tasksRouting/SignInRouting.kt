/*
 * Sign-in route with an optional redirect route; null means no redirect.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRouting

import il.co.jaldaza.cemeterynavigation.services.routing.Routing

data class SignInRouting(val redirect: Routing? = null) : ActualTasksModuleRouting()
