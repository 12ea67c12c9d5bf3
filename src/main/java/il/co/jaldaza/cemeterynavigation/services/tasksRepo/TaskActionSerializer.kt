package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import il.co.jaldaza.docserial.json.asJsonConverter
import il.co.jaldaza.docserial.json.asSerializer
import il.co.jaldaza.docserial.json.discrimination
import il.co.jaldaza.docserial.json.discriminationJsonConverter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * TaskAction's serializer annotation points here, so this class is reached only by reflection and
 * looks unused.
 */
@Suppress("unused")
internal class TaskActionSerializer: KSerializer<TaskAction> {
    /**
     * Each action is written as JSON with a "name" field that picks the concrete type. These names
     * are part of the stored or sent format, so renaming one stops older data from decoding. A new
     * TaskAction subtype needs its own entry here, or it cannot be serialized.
     */
    private val delegate = discriminationJsonConverter(
        discriminationField = "name",
        discriminations = listOf(
            discrimination(
                name = "SetComment",
                converter = TaskAction.SetComment.serializer().asJsonConverter(),
                match = { it as? TaskAction.SetComment },
            ),
            discrimination(
                name = "SetLocation",
                converter = TaskAction.SetLocation.serializer().asJsonConverter(),
                match = { it as? TaskAction.SetLocation },
            ),
            discrimination(
                name = "SetPhoto",
                converter = TaskAction.SetPhoto.serializer().asJsonConverter(),
                match = { it as? TaskAction.SetPhoto },
            ),
            discrimination(
                name = "SetStatus",
                converter = TaskAction.SetStatus.serializer().asJsonConverter(),
                match = { it as? TaskAction.SetStatus },
            ),
            discrimination(
                name = "SetAssignee",
                converter = TaskAction.SetAssignee.serializer().asJsonConverter(),
                match = { it as? TaskAction.SetAssignee },
            ),
        )
    ).asSerializer("TaskAction")

    override fun deserialize(decoder: Decoder) = delegate.deserialize(decoder)

    override val descriptor: SerialDescriptor
        get() = delegate.descriptor

    /**
     * Serializing, deserializing and the descriptor all go through the same delegate, so both
     * directions stay in step.
     */
    override fun serialize(encoder: Encoder, value: TaskAction) =
        delegate.serialize(encoder, value)
}
