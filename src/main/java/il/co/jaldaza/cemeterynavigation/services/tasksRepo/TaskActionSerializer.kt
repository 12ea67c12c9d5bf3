/*
 * Converts TaskAction values to and from JSON, telling the five subtypes apart by a "name" field.
 * Every serializer method forwards to one delegate, built once per instance.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import il.co.jaldaza.docserial.json.asJsonConverter
import il.co.jaldaza.docserial.json.asSerializer
import il.co.jaldaza.docserial.json.discrimination
import il.co.jaldaza.docserial.json.discriminationJsonConverter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Suppress("unused")
internal class TaskActionSerializer: KSerializer<TaskAction> {
    /**
     * Each entry ties a name value to its subtype's generated serializer. The cast yields null for
     * any other subtype, so an instance matches only its own entry. A new TaskAction subtype needs
     * its own entry here, or it has no name to be written or read under.
     */
    private val delegate = discriminationJsonConverter(
        discriminator = "name",
        discriminations = listOf(
            discrimination(
                value = "SetComment",
                converter = TaskAction.SetComment.serializer().asJsonConverter(),
                cast = { it as? TaskAction.SetComment },
            ),
            discrimination(
                value = "SetLocation",
                converter = TaskAction.SetLocation.serializer().asJsonConverter(),
                cast = { it as? TaskAction.SetLocation },
            ),
            discrimination(
                value = "SetPhoto",
                converter = TaskAction.SetPhoto.serializer().asJsonConverter(),
                cast = { it as? TaskAction.SetPhoto },
            ),
            discrimination(
                value = "SetStatus",
                converter = TaskAction.SetStatus.serializer().asJsonConverter(),
                cast = { it as? TaskAction.SetStatus },
            ),
            discrimination(
                value = "SetAssignee",
                converter = TaskAction.SetAssignee.serializer().asJsonConverter(),
                cast = { it as? TaskAction.SetAssignee },
            ),
        )
    ).asSerializer("TaskAction")

    override fun deserialize(decoder: Decoder) = delegate.deserialize(decoder)

    /**
     * Taken from the delegate so that the reported descriptor is the one asSerializer built under
     * the name TaskAction.
     */
    override val descriptor: SerialDescriptor
        get() = delegate.descriptor

    override fun serialize(encoder: Encoder, value: TaskAction) =
        delegate.serialize(encoder, value)
}
