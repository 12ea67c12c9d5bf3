/*
 * Parses a response by passing the whole element to asSyncCollection; errors propagate unchanged.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.json.asSyncCollection
import il.co.jaldaza.docserial.parse.ElementParseScope

internal val AudioCollectionParser = { element: ElementParseScope ->
    element.asSyncCollection()
}
