/*
 * Pairs reading a value from a parse scope with writing it as a JSON element.
 */
package il.co.jaldaza.docserial.json

import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.json.JsonElement

interface JsonConverter<T> : JsonReader<T> {
    fun toJson(value: T): JsonElement
    override fun parseJson(scope: ElementParseScope): T
}
