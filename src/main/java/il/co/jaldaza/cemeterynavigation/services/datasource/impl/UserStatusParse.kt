package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.docserial.parse.parse

/**
 * Query for user status, returns status.
 * Expected response: ### UserStatus
 * ```json
 * {
 *   status: boolean
 * }
 * ```
 */
internal object UserStatusParse : (ElementParseScope) -> Boolean {
    /**
     * "status" must be present and boolean; a missing or non-boolean value fails parsing rather
     * than defaulting to false.
     */
    override fun invoke(scope: ElementParseScope): Boolean = scope.parse {
        objectParseScope.property("status").asBoolean()
    }
}
