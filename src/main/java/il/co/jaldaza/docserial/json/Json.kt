package il.co.jaldaza.docserial.json

import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Shared [Json] configuration that ignores unknown keys.
 */
val NJson = Json {
    // Extra keys in input objects are skipped instead of failing the decode.
    ignoreUnknownKeys = true
}

/**
 * Parse a json string into a [JsonElement].
 */
fun parseJson(string: String): JsonElement =
    NJson.parseToJsonElement(string)

/**
 * Turn this [JsonElement] into an [ElementParseScope].
 */
internal val JsonElement.scope: ElementParseScope
    get() = KotlinxElementParseScope(this,  ".", null)

/**
 * Create a [JsonObject] from key to value pairs. Pairs with a null value are left out.
 *
 * Usage:
 *
 * ```
 * val jsonObject = jsonObjectOf(
 *   "foo" to "bar",
 *   "baz" to 42,
 *   "bru" to JsonPrimitive("haha"),
 *   "bra" to anotherJsonObject,
 *   "brr" to listOf(1, 2, JsonPrimitive(999))
 * )
 * ```
 *
 * @param pairs Zero or more key-value pairs, where the value can be a number, string, boolean,
 *   collection, map or another [JsonElement].
 */
fun jsonObjectOf(vararg pairs: Pair<String, Any?>): JsonObject =
    toJsonElement(pairs.asSequence().filter { (_, value) -> value != null }.toMap())

/**
 * Return internal [JsonElement] of [ElementParseScope].
 */
fun ElementParseScope.asJsonElement(): JsonElement =
    (this as KotlinxElementParseScope).element

/**
 * Any failure, such as the element not being an object, is rethrown via failParsing so the message
 * carries the element path.
 */
fun ElementParseScope.asJsonObject(): JsonObject =
    try {
        (this as KotlinxElementParseScope).element.jsonObject
    } catch (e: Throwable) {
        failParsing(e)
    }

//region Private implementation

private fun toJsonElement(value: Any?): JsonElement = when (value) {
    is JsonElement -> value
    is Number -> JsonPrimitive(value)
    is String -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Collection<*> -> JsonArray(value.map { toJsonElement(it) })
    is Map<*, *> -> toJsonElement(value)
    else -> throw IllegalArgumentException("Cannot convert to JsonElement: $value")
}

/**
 * Keys must be Strings, otherwise the cast throws; null values are dropped, so {"a": null} becomes
 * an empty object.
 */
private fun toJsonElement(value: Map<*, *>) = JsonObject(
    value.entries
        .mapNotNull { (key, v) ->
            val name = key as String
            // Nested nulls are omitted rather than written as JsonNull.
            if (v == null) null else name to toJsonElement(v)
        }
        .toMap()
)

//endregion
