/*
 * Serializable latitude/longitude point; accuracy may be left out and then stays null.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import kotlinx.serialization.Serializable

@Serializable
data class TaskAccuracyLocation(
    val lat: Double,
    val lon: Double,
    val accuracy: Double? = null,
) {
}
