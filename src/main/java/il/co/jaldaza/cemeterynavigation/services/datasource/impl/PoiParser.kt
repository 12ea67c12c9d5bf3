/*
 * Reads the "poi" array of an object element and expects at most one POI in it. Entries are parsed
 * as in PoisParser, and the list is then reduced: no entries give null, one gives that Poi, and
 * more raise an error naming id.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.Poi
import il.co.jaldaza.cemeterynavigation.data.PoiId
import il.co.jaldaza.cemeterynavigation.data.json.asPoi
import il.co.jaldaza.docserial.parse.ElementParseScope

internal class PoiParser(private val id: PoiId) : (ElementParseScope) -> Poi? {
    // Each failure is reported to the scope it happened in, then passed on to the enclosing scopes.
    override fun invoke(parseScope: ElementParseScope): Poi? =
        try {
            val pois = parseScope.objectParseScope.property("poi")
            try {
                pois.arrayParseScopes.map {
                    try {
                        it.asPoi()
                    } catch (e: Throwable) {
                        it.failParsing(e)
                    }
                }
            } catch (e: Throwable) {
                pois.failParsing(e)
            }
        } catch (e: Throwable) {
            parseScope.failParsing(e)
        }.let {
            // This check runs after the try blocks, so the error for multiple matches never
            // reaches failParsing. The id is used only in that error's message.
            when (it.size) {
                0 -> null
                1 -> it[0]
                else -> throw RuntimeException("Multiple POIs accepted for $id.")
            }
        }
}
