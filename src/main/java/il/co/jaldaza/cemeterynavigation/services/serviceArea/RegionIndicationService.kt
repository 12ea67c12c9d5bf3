/*
 * Supplies the optional JSON object that initializeRegion sends as the region indication.
 */
package il.co.jaldaza.cemeterynavigation.services.serviceArea

import kotlinx.serialization.json.JsonObject

interface RegionIndicationService {
    val regionIndication: JsonObject?
}
