/*
 * Factories that build readers and converters from lambdas, plus a converter for values carried as
 * JSON strings.
 */
package il.co.jaldaza.docserial.json

import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

inline fun <T> JsonReader(crossinline parse: ElementParseScope.() -> T): JsonReader<T> = object : JsonReader<T> {
    override fun parseJson(scope: ElementParseScope): T = scope.parse()
}

inline fun <T> JsonConverter(
    crossinline toJson: T.() -> JsonElement,
    crossinline parse: ElementParseScope.() -> T,
): JsonConverter<T> = object : JsonConverter<T> {
    override fun toJson(value: T): JsonElement = value.toJson()

    override fun parseJson(scope: ElementParseScope): T = scope.parse()
}

/**
 * Reading wraps both asString and the parse function, so any failure goes to failParsing. Writing
 * emits a JSON string from toString, which defaults to Any?.toString.
 */
fun <T> stringJsonConverter(parse: (String) -> T, toString: T.() -> String = Any?::toString): JsonConverter<T> = JsonConverter(
    parse = {
        try {
            parse(this.asString())
        } catch (exception: Throwable) {
            failParsing(exception)
        }
    },
    toJson = { JsonPrimitive(toString(this)) }
)
