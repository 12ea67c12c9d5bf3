/*
 * Opens routing with the foreground activity when there is one, and otherwise with the application
 * context.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.services.routing.Routing

fun openRouting(routing: Routing) {
    val topActivity = Application.instance.topActivity
    val option = topActivity ?: Application.context

    openRoutingWith(option, routing)
}
