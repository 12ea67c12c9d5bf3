/*
 * Joins a parse function and a to-JSON function into one object that is both a kotlinx KSerializer
 * and a JsonConverter. As a serializer it works only with Json decoders and encoders. deserialize
 * reads a whole element, rejects JSON null, wraps the element in a parse scope and runs parse.
 * serialize encodes whatever toJson produces. Any exception thrown by parse goes to the scope's
 * failParsing, which must throw, since its result stands where a T of any type is required.
 */
package il.co.jaldaza.docserial.json

import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull

class ParsingJsonInputSerializer<T>(
  private val name: String,
  private val parse: ElementParseScope.() -> T,
  private val toJson: T.() -> JsonElement
) : KSerializer<T>, JsonConverter<T> {

  /**
   * Class descriptor named after name, with no elements declared.
   */
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor(name)

  override fun deserialize(decoder: Decoder): T {
    if (decoder !is JsonDecoder) {
      throw SerializationException("This class can be loaded only by Json")
    }
    val element = decoder.decodeJsonElement()
    // Null is rejected before a scope exists, so parse never receives JSON null, even when T is
    // nullable.
    if (element == JsonNull) {
      throw IllegalArgumentException("Cannot parse null JSON input with '$name' serializer.")
    }

    val scope = element.scope

    try {
      return parse(scope)
    } catch (e: Throwable) {
      scope.failParsing(e)
    }
  }

  override fun serialize(encoder: Encoder, value: T) {
    if (encoder !is JsonEncoder) throw SerializationException("This class can be saved only by Json")
    encoder.encodeJsonElement(toJson(value))
  }

  override fun toJson(value: T): JsonElement {
    return value.toJson()
  }

  /**
   * Same guarded parse as deserialize, for callers that already hold a scope.
   */
  override fun parseJson(scope: ElementParseScope): T {
    try {
      return parse(scope)
    } catch (e: Throwable) {
      scope.failParsing(e)
    }
  }
}
