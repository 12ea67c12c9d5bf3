package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.docserial.parse.ObjectParseScope
import il.co.jaldaza.docserial.parse.parse
import il.co.jaldaza.docserial.parse.withObjectParseScope

/**
 * Reads this element as an object; a failure inside [block] is reported on this element.
 */
internal inline fun <R> ElementParseScope.properties(block: ObjectParseScope.() -> R): R =
    withObjectParseScope(block)

/**
 * Reads the required property [name] with [block]; a failure is reported on that property.
 */
internal inline fun <R> ObjectParseScope.property(name: String, block: ElementParseScope.() -> R): R =
    property(name).parse(block)

/**
 * Like [property], but null when the property is missing or null.
 */
internal inline fun <R> ObjectParseScope.propertyOrNull(name: String, block: ElementParseScope.() -> R): R? =
    propertyOrNull(name)?.parse(block)
