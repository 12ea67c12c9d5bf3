/*
 * Adapts PlaceReferenceJsonConverter to KSerializer under the serial name PlaceReference.
 * Descriptor, deserialize and serialize are all forwarded to one serializer, which is built from a
 * new converter. Each PlaceReferenceSerializer instance therefore owns its own converter and
 * delegate.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import il.co.jaldaza.docserial.json.asSerializer
import il.co.jaldaza.navigation.data.PlaceReference
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * TaskPlace names this class in its serializer annotation.
 */
internal class PlaceReferenceSerializer : KSerializer<PlaceReference> {
    private val delegate = PlaceReferenceJsonConverter().asSerializer(
        name = "PlaceReference",
    )

    override val descriptor: SerialDescriptor
        get() = delegate.descriptor

    override fun deserialize(decoder: Decoder): PlaceReference = delegate.deserialize(decoder)

    override fun serialize(encoder: Encoder, value: PlaceReference) =
        delegate.serialize(encoder, value)
}
