package il.co.jaldaza.navigation.data

import il.co.jaldaza.docserial.json.asJsonConverter
import il.co.jaldaza.docserial.json.asSerializer
import il.co.jaldaza.docserial.json.discrimination
import il.co.jaldaza.docserial.json.discriminationJsonConverter
import kotlinx.serialization.KSerializer

/**
 * Encodes via a "type" discriminator; a value matching none of the three listed subtypes cannot be
 * written. New subtypes must be added to this list.
 */
object DesirePlaceSerializer : KSerializer<DesirePlace> by asSerializer(discriminationJsonConverter(
    "type", listOf(
        discrimination("LabeledLocation", asJsonConverter(LabeledLocation.serializer())) { it as? LabeledLocation },
        discrimination("IdPlaceReference", asJsonConverter(IdPlaceReference.serializer())) { it as? IdPlaceReference },
        discrimination("GateRef", asJsonConverter(GateRef.serializer())) { it as? GateRef },
    )
), "DesirePlace")
