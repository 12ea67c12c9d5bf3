package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.docserial.parse.ElementParseScope

/**
 * On deceased update, no data is expected.
 */
internal object DeceasedUpdateParse : (ElementParseScope) -> Unit {
    /**
     * The response body is never inspected; the call succeeds regardless of its content.
     */
    override fun invoke (scope: ElementParseScope) = Unit
}
