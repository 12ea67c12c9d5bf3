/*
 * Wraps one non-null JSON element with its name and parent, so values, nested objects and array
 * items can be read while a path is kept for error messages. Object access goes through
 * KotlinxObjectParseScope, and array items become child scopes named by their index. Failures
 * become KotlinxParsingException carrying that path.
 */
package il.co.jaldaza.docserial.json

import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.docserial.parse.ObjectParseScope
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

internal data class KotlinxElementParseScope(
    val element: JsonElement,
    val name: Any,
    val parent: KotlinxElementParseScope?
) : ElementParseScope {

    init {
        // Nulls are never wrapped here. Object lookups turn JsonNull into null before building a
        // scope, but a null item inside an array makes arrayParseScopes throw at this check.
        require(element != JsonNull) {
            "ElementParseScope cannot be created with null element."
        }
    }

    /**
     * Example: a root named ".", then property "items", then index 2 gives "./items/2".
     */
    fun path(): String =
        if (parent == null) name.toString() else "${parent.path()}/$name"

    /**
     * Every asX reads the primitive's text content. jsonPrimitive throws for objects or arrays,
     * asInt on "3.5" throws NumberFormatException, and asBoolean gives true only for "true" in any
     * letter case.
     */
    override fun asString(): String =
        element.jsonPrimitive.content

    override fun asInt(): Int =
        element.jsonPrimitive.content.toInt()

    override fun asLong(): Long =
        element.jsonPrimitive.content.toLong()

    override fun asDouble(): Double =
        element.jsonPrimitive.content.toDouble()

    override fun asBoolean(): Boolean =
        element.jsonPrimitive.content.toBoolean()

    override val objectParseScope: ObjectParseScope
        get() = KotlinxObjectParseScope(element as JsonObject, this)

    override val arrayParseScopes: List<ElementParseScope>
        get() = (element as JsonArray).mapIndexed { index, e ->
            KotlinxElementParseScope(e, index, this)
        }

    override val isPrimitive: Boolean
        get() = element is JsonPrimitive

    override fun failParsing(cause: Throwable): Nothing {
        // An exception already built here is passed on unchanged, so a nested failure keeps the
        // innermost path instead of being wrapped again at each outer level.
        if (cause is KotlinxParsingException) {
            throw cause
        }
        throw KotlinxParsingException("Parsing failed on ${path()}. $cause", cause)
    }
}
