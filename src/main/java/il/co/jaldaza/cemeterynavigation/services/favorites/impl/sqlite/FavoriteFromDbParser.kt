/*
 * Parses a document element into a data value that holds the strings of its favorites array.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.cemeterynavigation.data.data
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.docserial.parse.parse

internal object FavoriteFromDbParser : (ElementParseScope) -> data {

    override fun invoke(elementParseScope: ElementParseScope) = elementParseScope.parse {

        // Reads the property named favorites from the element's object, and each array item
        // becomes one string in the same order as the array.
        elementParseScope.objectParseScope.property(name = "favorites").run {

            data(favorites = parse {

                arrayParseScopes.map {

                    it.parse {

                        it.asString()
                    }
                }
            })
        }
    }
}
