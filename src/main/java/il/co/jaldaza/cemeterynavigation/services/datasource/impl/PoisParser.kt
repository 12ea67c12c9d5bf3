/*
 * Reads every entry of an object element's "poi" array as a Poi and returns them all in array
 * order, with no limit on how many.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.Poi
import il.co.jaldaza.cemeterynavigation.data.json.asPoi
import il.co.jaldaza.docserial.parse.ElementParseScope

internal object PoisParser : (ElementParseScope) -> List<Poi> {
    // Each failure is reported to the scope it happened in, then passed on to the enclosing scopes.
    override fun invoke(parseScope: ElementParseScope): List<Poi> =
        try {
            // PoiParser reads the same property, but this parser keeps all the entries instead of
            // reducing them to one.
            val pois = parseScope.objectParseScope.property("poi")
            try {
                pois.arrayParseScopes
                    .map {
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
        }
}
