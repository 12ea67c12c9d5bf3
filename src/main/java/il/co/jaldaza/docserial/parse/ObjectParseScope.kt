/*
 * Looks up an object's properties by name, either required or optional.
 */
package il.co.jaldaza.docserial.parse

@ParseDsl
interface ObjectParseScope {
    val propertyNames: Iterable<String>

    fun property(name: String): ElementParseScope
    fun propertyOrNull(name: String): ElementParseScope?
}
