/*
 * Reads a value of type T from a parsed element scope.
 */
package il.co.jaldaza.docserial.json

import il.co.jaldaza.docserial.parse.ElementParseScope

interface JsonReader<T> {
    fun parseJson(scope: ElementParseScope): T
}
