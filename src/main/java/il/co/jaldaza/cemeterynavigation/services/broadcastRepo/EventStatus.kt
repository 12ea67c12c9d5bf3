/*
 * Maps each broadcast event status to a lowercase API name and back; EventStatusSerializer uses
 * this mapping to serialize it.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import kotlinx.serialization.Serializable

@Serializable(EventStatusSerializer::class)
enum class EventStatus(
    val apiName: String,
) {
    Live(apiName = "live"),
    Starting(apiName = "starting"),
    Waiting(apiName = "waiting"),
    Finished(apiName = "finished"),
    Cancelled(apiName = "cancelled"),
    Deleted(apiName = "deleted");

    companion object {
        fun ofApiName(apiName: String): EventStatus {
            // Case-sensitive search over all values; an unknown name throws
            // IllegalArgumentException rather than returning null.
            return values().find { it.apiName == apiName }
                ?: throw IllegalArgumentException("No EventStatus for apiName '$apiName'")
        }
    }
}
