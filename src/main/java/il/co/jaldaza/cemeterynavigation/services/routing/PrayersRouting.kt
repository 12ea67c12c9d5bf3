/*
 * Routing to prayers, carrying a name that may be null.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

data class PrayersRouting(val name: String?) : Routing()
