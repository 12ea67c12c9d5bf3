package il.co.jaldaza.navigation.machine

import il.co.jaldaza.docserial.json.jsonObjectOf
import kotlinx.serialization.json.JsonObject

/**
 * Input that only carries information, held as a JSON object with a title and a content.
 */
data class InfoInput(val json: JsonObject) : ExtendedNavInput() {
    /**
     * Content may be null, so the object always has a "content" key even when there is nothing to
     * show.
     */
    constructor(title: String, content: String?): this(jsonObjectOf("title" to title, "content" to content))
    override fun toString() = "InfoInput($json)"
}
