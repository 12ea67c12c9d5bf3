package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.docserial.parse.withObjectParseScope

/**
 * This only pairs a name with a publish flag.
 */
data class AvailableCemetery(val name: String, val publish: Boolean) {
    companion object {
        fun parser(scope: ElementParseScope): AvailableCemetery = scope.withObjectParseScope {
            // A missing "publish" shows the cemetery; only an explicit 0 hides it.
            AvailableCemetery(property("cemeteryName").asString(), propertyOrNull("publish")?.asInt() != 0)
        }
    }
}
