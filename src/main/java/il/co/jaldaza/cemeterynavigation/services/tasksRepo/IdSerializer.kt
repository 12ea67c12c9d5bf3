/*
 * Serves as the base for the id serializers. It builds a string JSON converter from the given
 * fromString and getString functions, turns that converter into a serializer with the given name,
 * and forwards descriptor, deserialize and serialize to it. Subclasses only supply those three
 * constructor arguments.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import il.co.jaldaza.docserial.json.asSerializer
import il.co.jaldaza.docserial.json.stringJsonConverter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal abstract class IdSerializer<T : Any>(
    name: String,
    getString: (T) -> String,
    fromString: (String) -> T,
) : KSerializer<T> {
    private val delegate = stringJsonConverter(fromString, getString).asSerializer(
        name,
    )

    override val descriptor: SerialDescriptor
        get() = delegate.descriptor

    override fun deserialize(decoder: Decoder): T = delegate.deserialize(decoder)

    override fun serialize(encoder: Encoder, value: T) = delegate.serialize(encoder, value)
}
