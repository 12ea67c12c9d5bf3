/*
 * Serves every request from an in-memory map of favorites per user id. The path and the recaptcha,
 * token and file arguments are ignored, and the data lasts only as long as the instance.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl

import il.co.jaldaza.cemeterynavigation.services.restapi.Http
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.docserial.json.scope
import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The demo data's answer to a signed-in user's favorites sync ("user-favorite"), in place of the API:
 * each user's favorite ids, kept in memory. GET lists them; POST adds or removes one by its action.
 */
class DemoUserFavoritesHttp : Http {
    /**
     * Linked sets keep ids in the order added and drop duplicates.
     */
    private val favorites = mutableMapOf<String, MutableSet<String>>()

    override suspend fun <T> request(
        method: String, path: String, queryJson: JsonObject,
        mapJson: (ElementParseScope) -> T,
        recaptcha: Boolean, needsToken: Boolean, file: Http.FileParams?
    ): T {
        // getValue throws for a missing parameter, so userId is always required, and action and
        // favoriteId are required on every non-GET call.
        fun param(name: String) = queryJson.getValue(name).jsonPrimitive.content
        val ids = favorites.getOrPut(param("userId")) { linkedSetOf() }
        val response = if (method == Http.GET) {
            jsonObjectOf("favorites" to ids.toList())
        } else {
            // Any action other than "add" removes; removing an absent id changes nothing.
            if (param("action") == "add") ids += param("favoriteId") else ids -= param("favoriteId")
            jsonObjectOf("status" to true)
        }
        return mapJson(response.scope)
    }

    /**
     * Plain string fetches always throw.
     */
    override suspend fun requestString(url: String): String =
        throw UnsupportedOperationException("Not supported by $this")
}
