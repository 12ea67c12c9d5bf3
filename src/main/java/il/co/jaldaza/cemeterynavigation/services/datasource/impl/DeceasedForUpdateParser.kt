/*
 * Decodes the required "deceasedForUpdate" object of a response into DeceasedForUpdate through the
 * NJson kotlinx configuration.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.DeceasedForUpdate
import il.co.jaldaza.docserial.json.asJsonElement
import il.co.jaldaza.docserial.json.NJson
import il.co.jaldaza.docserial.parse.ElementParseScope

internal val DeceasedForUpdateParser = { element: ElementParseScope ->
    try {
        // With a single catch, a missing key also ends in the root report, not on the property.
        element.objectParseScope.run {
            // The object is converted back to a JSON element so the kotlinx serializer for
            // DeceasedForUpdate can decode it.
            property("deceasedForUpdate")
        }.asJsonElement().let {
            // Decoding errors are caught below and reported on the root element.
            NJson.decodeFromJsonElement(DeceasedForUpdate.serializer(), it)
        }
    } catch (e: Throwable) {
        element.failParsing(e)
    }
}
