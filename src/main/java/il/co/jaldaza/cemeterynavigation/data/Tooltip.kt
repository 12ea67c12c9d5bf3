package il.co.jaldaza.cemeterynavigation.data

import kotlinx.serialization.Serializable

/**
 * Which of the place details tooltips the user has dismissed: first the memorial page one, then
 * the services one.
 */
@Serializable
data class Tooltip(val first: Boolean, val second: Boolean)
