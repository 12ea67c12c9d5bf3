/*
 * DesirePlace holding only a map id, usable with kotlinx and Java serialization.
 */
package il.co.jaldaza.navigation.data

import kotlinx.serialization.Serializable

@Serializable
data class GateRef(
    val mapId: MapId,
) : java.io.Serializable, DesirePlace
