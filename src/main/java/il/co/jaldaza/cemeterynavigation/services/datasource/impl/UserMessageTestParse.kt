/*
 * Accepts any response body and yields Unit without reading the scope.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.docserial.parse.ElementParseScope

/**
 * No data is expected.
 */
internal object UserMessageTestParse : (ElementParseScope) -> Unit {
    override fun invoke(scope: ElementParseScope): Unit = Unit
}
