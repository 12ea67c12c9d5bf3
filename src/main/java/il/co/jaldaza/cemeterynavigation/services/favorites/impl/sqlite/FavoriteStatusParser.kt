/*
 * Parses a document element into the boolean held in the status property of its object.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.docserial.parse.parse

internal object FavoriteStatusParser : (ElementParseScope) -> Boolean {

    override fun invoke(elementParseScope: ElementParseScope) = elementParseScope.parse {

        elementParseScope.objectParseScope.property(name = "status").run {

            asBoolean()
        }
    }
}
