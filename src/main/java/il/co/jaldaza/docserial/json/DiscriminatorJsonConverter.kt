/*
 * Converts a polymorphic type to and from JSON objects by routing on a discriminator property.
 * Writing derives the key from the value and uses that subtype's converter, placing its object
 * output behind the key. Reading takes the key from the object and hands the same scope to the
 * matching converter.
 */
package il.co.jaldaza.docserial.json

import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

internal class DiscriminatorJsonConverter<T>(
    private val name: String,
    private val discriminator: String,
    private val getDiscriminator: (T) -> String,
    converters: Map<String, JsonConverter<out T>>,
) : JsonConverter<T> {
    private val map: Map<String, JsonConverter<out T>> = converters

    private fun getConverter(type: String): JsonConverter<out T> {
        return map[type] ?: throw SerializationException(
            "Cannot serialize $name with $discriminator=$type"
        )
    }

    override fun toJson(value: T): JsonObject {
        val type = getDiscriminator(value)
        val converter = getConverter(type)
        // The unchecked cast lets the value reach the chosen subtype converter. .jsonObject throws
        // if that converter yields anything other than an object.
        val jsonObject = (converter as JsonConverter<T>).toJson(value).jsonObject
        // The discriminator goes first; a same-named property from the converter is dropped
        val map = mutableMapOf<String, JsonElement>()
        map[discriminator] = JsonPrimitive(type)
        jsonObject.forEach { (key, value) ->
            if (key != discriminator) {
                map[key] = value
            }
        }
        return JsonObject(map)
    }

    override fun parseJson(scope: ElementParseScope): T {
        val type = try {
            // A missing or non-string discriminator is reported through failParsing. An unknown
            // value instead raises the SerializationException from getConverter, which runs
            // outside the try.
            scope.objectParseScope.property(discriminator).asString()
        } catch (exception: Throwable) {
            scope.failParsing(exception)
        }
        return getConverter(type).parseJson(scope)
    }
}
