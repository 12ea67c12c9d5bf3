/*
 * Serializes a polymorphic type with kotlinx Json by choosing a subtype serializer from a
 * discriminator key. Decoding reads the whole object, takes the key's string content and decodes
 * that same object with the matching serializer. Encoding runs the subtype serializer and then
 * adds the key. Only Json encoders and decoders are accepted.
 */
package il.co.jaldaza.docserial.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class DiscriminatorJsonInputSerializer<T : Any>(
    private val name: String,
    private val discriminator: String,
    private val getDiscriminator: (T) -> String,
    serializers: Map<String, KSerializer<out T>>,
) : KSerializer<T> {
    private val map: Map<String, KSerializer<out T>> = serializers

    /**
     * Built from the name alone, with no element descriptors.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(name)

    private fun getSerializer(type: String): KSerializer<out T> {
        return map[type] ?: throw SerializationException(
            "Cannot serialize $name with $discriminator=$type"
        )
    }

    override fun deserialize(decoder: Decoder): T {
        if (decoder !is JsonDecoder) throw SerializationException("This class can be loaded only by Json")
        val jsonObject = decoder.decodeJsonElement().jsonObject
        // getValue throws NoSuchElementException when the key is absent, and jsonPrimitive throws
        // when the key holds an object or array.
        val type = jsonObject.getValue(discriminator).jsonPrimitive.content
        // The object is decoded unchanged, so the subtype serializer also sees the discriminator
        // key.
        return decoder.json.decodeFromJsonElement(getSerializer(type), jsonObject)
    }

    override fun serialize(encoder: Encoder, obj: T) {
        if (encoder !is JsonEncoder) throw SerializationException("This class can be saved only by Json")
        val type = getDiscriminator(obj)
        val serializer = getSerializer(type)
        val element = encoder.json.encodeToJsonElement(serializer as SerializationStrategy<T>, obj)
        // Map plus puts the key last and replaces any same-named property. For example, {"a":1} of
        // type "x" with discriminator "kind" becomes {"a":1,"kind":"x"}.
        val newElement = element.jsonObject
            .plus(discriminator to JsonPrimitive(type))
            .let(::JsonObject)
        encoder.encodeJsonElement(newElement)
    }
}
