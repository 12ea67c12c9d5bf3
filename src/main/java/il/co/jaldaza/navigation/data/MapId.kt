package il.co.jaldaza.navigation.data

import kotlinx.serialization.Serializable

/**
 * Defines a navigation map identifier.
 */
@Serializable
data class MapId(val idValue: Long): java.io.Serializable
