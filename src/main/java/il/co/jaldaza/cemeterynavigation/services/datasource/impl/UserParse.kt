/*
 * Builds a user from the response by handing the whole scope to the asUser extension.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.json.asUser
import il.co.jaldaza.cemeterynavigation.data.user
import il.co.jaldaza.docserial.parse.ElementParseScope

internal object UserParse : (ElementParseScope) -> user {
    override fun invoke(scope: ElementParseScope): user = scope.asUser()
}
