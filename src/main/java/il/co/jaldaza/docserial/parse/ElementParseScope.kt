/*
 * Read-only view of one parsed element. It offers primitive conversions, a nested object scope,
 * array items and failure reporting.
 */
package il.co.jaldaza.docserial.parse

@ParseDsl
interface ElementParseScope {
    /**
     * Returns Nothing, so every implementation must throw.
     */
    fun failParsing(cause: Throwable): Nothing

    val isPrimitive: Boolean

    fun asBoolean(): Boolean

    fun asInt(): Int

    fun asLong(): Long

    fun asDouble(): Double

    fun asString(): String

    val objectParseScope: ObjectParseScope

    val arrayParseScopes: List<ElementParseScope>
}
