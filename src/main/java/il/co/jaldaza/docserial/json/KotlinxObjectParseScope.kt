/*
 * Gives named access to the members of a JSON object and treats a missing key and an explicit JSON
 * null the same way. Child scopes take the owning element as their parent, so errors show the full
 * path.
 */
package il.co.jaldaza.docserial.json

import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.docserial.parse.ObjectParseScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

internal class KotlinxObjectParseScope(
    private val jsonObject: JsonObject,
    private val selfElement: KotlinxElementParseScope
) : ObjectParseScope {

    /**
     * Includes keys whose value is null, even though propertyOrNull returns null for them.
     */
    override val propertyNames: Set<String>
        get() = jsonObject.keys

    /**
     * Throws with a path such as "./user/name" when the key is absent or null.
     */
    override fun property(name: String): ElementParseScope = propertyOrNull(name)
        ?: throw KotlinxParsingException(
            "no property at ${selfElement.path()}/$name", null
        )

    override fun propertyOrNull(name: String): ElementParseScope? {
        val element = jsonObject[name]
        return when (element) {
            null, JsonNull -> null
            else -> KotlinxElementParseScope(element, name, selfElement)
        }
    }

}
