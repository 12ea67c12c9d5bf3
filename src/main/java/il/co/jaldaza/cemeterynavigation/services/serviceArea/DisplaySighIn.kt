/*
 * Display data that is not serializable: a numeric id, a name and an optional icon address.
 */
package il.co.jaldaza.cemeterynavigation.services.serviceArea

data class DisplaySighIn(val id: Int, val name: String, val iconUrl: String?)
