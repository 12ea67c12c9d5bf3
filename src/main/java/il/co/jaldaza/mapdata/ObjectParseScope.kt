package il.co.jaldaza.mapdata

/**
 * The DSL marker keeps an outer scope's members from being called implicitly inside nested blocks.
 */
@ParseDsl
interface ObjectParseScope {
    /**
     * Returns the parse-scope of property [name].
     * Raises an error if property doesn't exists.
     */
    fun property(name: String): ElementParseScope

    /**
     * Returns the parse-scope of property [name],
     * or `null` if the property doesn't exists.
     */
    fun propertyOrNull(name: String): ElementParseScope?

    /**
     * Returns an iterable of all the object's property names.
     */
    val propertyNames: Iterable<String>
}
