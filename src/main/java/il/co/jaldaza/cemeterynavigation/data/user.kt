package il.co.jaldaza.cemeterynavigation.data

import kotlinx.serialization.Serializable
import il.co.jaldaza.cemeterynavigation.data.json.asUser
import il.co.jaldaza.docserial.parse.ElementParseScope

/**
 * Every field is nullable, so partial records still deserialize.
 */
@Serializable
data class user(var uid: String?, var email: String?, var Image:String?, var name: String?) {
    companion object {
        fun parser(scope: ElementParseScope): user = scope.asUser()
    }
}
