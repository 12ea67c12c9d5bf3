/*
 * Marker for places, Java-serializable, with its JSON handled by DesirePlaceSerializer.
 */
package il.co.jaldaza.navigation.data

import kotlinx.serialization.Serializable

@Serializable(with = DesirePlaceSerializer::class)
interface DesirePlace : java.io.Serializable
