/*
 * Encodes Routing as JSON with a "type" field that names the subclass. Each entry pairs that name
 * with the subclass serializer and a cast that picks matching instances.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.docserial.json.discrimination
import il.co.jaldaza.docserial.json.discriminationJsonConverter
import il.co.jaldaza.docserial.json.asJsonConverter
import il.co.jaldaza.docserial.json.asSerializer

import kotlinx.serialization.KSerializer

/**
 * Only these four subclasses are listed. The name strings are part of the encoded form, so
 * renaming one changes the JSON that gets written and read.
 */
object RoutingSerializer : KSerializer<Routing> by discriminationJsonConverter(discriminator = "type", listOf(
        discrimination("MainRouting", MainRouting.serializer().asJsonConverter()) { it as? MainRouting },
        discrimination("AgreementRouting", AgreementRouting.serializer().asJsonConverter()) { it as? AgreementRouting },
        discrimination("SlidesRouting", SlidesRouting.serializer().asJsonConverter()) { it as? SlidesRouting },
        discrimination("DeceasedDetailsRouting", DeceasedDetailsRouting.serializer().asJsonConverter()) { it as? DeceasedDetailsRouting }
)).asSerializer(name = "RoutingSerializer")
