/*
 * Preferences routing with no data; the Unit field defaults, so it is built with no arguments.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

data class PreferencesRouting(val unit: Unit = Unit) : Routing()
