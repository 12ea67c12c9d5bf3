/*
 * Builds the DesirePlace serializer from a JSON converter keyed on a "type" field, pairing each
 * discriminator name with a subtype serializer and an as? cast that yields null for other types;
 * the result is named "DesirePlace".
 */
package il.co.jaldaza.navigation.data

import il.co.jaldaza.docserial.json.asJsonConverter
import il.co.jaldaza.docserial.json.asSerializer
import il.co.jaldaza.docserial.json.discrimination
import il.co.jaldaza.docserial.json.discriminationJsonConverter
import kotlinx.serialization.KSerializer

object DesirePlaceSerializer : KSerializer<DesirePlace> by discriminationJsonConverter(
    "type", listOf(
        discrimination("LabeledLocation", LabeledLocation.serializer().asJsonConverter()) { it as? LabeledLocation },
        discrimination("IdPlaceReference", IdPlaceReference.serializer().asJsonConverter()) { it as? IdPlaceReference },
        discrimination("GateRef", GateRef.serializer().asJsonConverter()) { it as? GateRef },
    )
).asSerializer("DesirePlace")
