/*
 * A RegionIndicationService with no indication, whose getter returns null on every read.
 */
package il.co.jaldaza.cemeterynavigation.services.serviceArea

import kotlinx.serialization.json.JsonObject

class NullRegionIndicationService : RegionIndicationService {
    override val regionIndication: JsonObject? get() = null
}
