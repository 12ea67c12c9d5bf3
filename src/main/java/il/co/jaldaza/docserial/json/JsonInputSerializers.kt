/*
 * Adapts between this library's JsonConverter and kotlinx KSerializer in both directions.
 * asSerializer hands the converter's parse and write functions to ParsingJsonInputSerializer under
 * the given name. asJsonConverter routes through NJson, so unknown keys are ignored when decoding.
 */
package il.co.jaldaza.docserial.json

import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement

fun <T> JsonConverter<T>.asSerializer(name: String): KSerializer<T> =
    ParsingJsonInputSerializer(name, ::parseJson, ::toJson)

fun <T> KSerializer<T>.asJsonConverter(): JsonConverter<T> = object: JsonConverter<T> {
    override fun toJson(value: T): JsonElement {
        return NJson.encodeToJsonElement(this@asJsonConverter, value)
    }

    override fun parseJson(scope: ElementParseScope): T {
        return NJson.decodeFromJsonElement(
            this@asJsonConverter,
            scope.asJsonElement()
        )
    }
}
