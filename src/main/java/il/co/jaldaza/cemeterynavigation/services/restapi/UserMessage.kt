/*
 * Holds a message meant for the user: a title, body content, whether the body is plain or HTML,
 * and a doNotRetry flag. It can be read from JSON. The companion is the JSON reader, handing all
 * parsing to one converter that is built once from four optional properties.
 */
package il.co.jaldaza.cemeterynavigation.services.restapi

import il.co.jaldaza.docserial.json.JsonReader
import il.co.jaldaza.docserial.json.PrimitiveConverters
import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.json.objectJsonConverter
import il.co.jaldaza.docserial.json.propertyOrNull
import il.co.jaldaza.docserial.json.stringJsonConverter
import il.co.jaldaza.docserial.parse.ElementParseScope
import java.io.Serializable

data class UserMessage(
    val title: String?, val content: String?, val contentType: TextType, val doNotRetry: Boolean = false
) : Serializable {
    enum class TextType(val jsonName: String) {
        Plain("plain"), Html("html");

        companion object {
            /**
             * Matches the JSON spelling, not the enum name, so "html" gives Html while "Html"
             * throws IllegalArgumentException.
             */
            fun ofJsonName(jsonName: String): TextType =
                values().find { it.jsonName == jsonName }
                    ?: throw IllegalArgumentException("no TextType with json-name '$jsonName'")
        }
    }

    companion object : JsonReader<UserMessage> {
        private val delegate: JsonConverter<UserMessage> = objectJsonConverter({
            val title = propertyOrNull("title", UserMessage::title, PrimitiveConverters.string)
            val content = propertyOrNull("content", UserMessage::content, PrimitiveConverters.string)
            val contentType = propertyOrNull(
                "contentType",
                UserMessage::contentType,
                stringJsonConverter(TextType::ofJsonName, TextType::name)
            )
            val doNotRetry = propertyOrNull("doNotRetry", UserMessage::doNotRetry, PrimitiveConverters.boolean)

            creation {
                // A null contentType falls back to Plain and a null doNotRetry to false, while
                // title and content may stay null.
                UserMessage(title(), content(), contentType() ?: TextType.Plain, doNotRetry() ?: false)
            }
        })

        override fun parseJson(scope: ElementParseScope) = delegate.parseJson(scope)
    }
}
