package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.docserial.parse.ElementParseScope

/**
 * On deceased report, nothing is expected.
 */
internal object DeceasedReportParse : (ElementParseScope) -> Unit {
    /**
     * The response body is not read, so any content, even malformed, is accepted.
     */
    override fun invoke(scope: ElementParseScope) = Unit
}
