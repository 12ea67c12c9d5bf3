package il.co.jaldaza.mapdata

/**
 * This is a scope for parsing a JSON element.
 */
@ParseDsl
interface ElementParseScope {
    /**
     * Asserts it is called on a JSON object.
     */
    val objectParseScope: ObjectParseScope

    /**
     * Asserts it is called on a JSON array.
     */
    val arrayParseScopes: List<ElementParseScope>

    fun asInt(): Int
    fun asLong(): Long
    fun asDouble(): Double
    fun asString(): String

    /**
     * Object and array elements must be read through objectParseScope or arrayParseScopes instead
     * of the as* readers.
     */
    val isPrimitive: Boolean // false if object or array
    fun asBoolean(): Boolean

    /**
     * Fails the parsing.
     */
    fun failParsing(cause: Throwable): Nothing
}
