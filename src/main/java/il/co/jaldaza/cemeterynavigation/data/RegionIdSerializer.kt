package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.docserial.json.asSerializer
import il.co.jaldaza.docserial.json.stringJsonConverter
import kotlinx.serialization.KSerializer

/**
 * Encodes a RegionId as its bare id string rather than as an object.
 */
class RegionIdSerializer : KSerializer<RegionId> by stringJsonConverter(::RegionId, RegionId::idValue)
        .asSerializer("RegionId")
