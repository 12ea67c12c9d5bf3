/*
 * Declares how callers make web requests whose results come from a caller-supplied parser over the
 * response, plus plain string fetches by URL. The companion doubles as the ServiceLocator.Key for
 * Http and holds the method-name constants. Most calls go through get, which fixes GET and the
 * default options. Calling request directly lets a caller ask for a recaptcha, drop the token or
 * attach a file with a progress callback.
 */
package il.co.jaldaza.cemeterynavigation.services.restapi

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.json.JsonObject

interface Http {
    companion object : ServiceLocator.Key<Http> {
        const val GET = "GET"
        const val PUT = "PUT"
        const val POST = "POST"
        const val DELETE = "DELETE"
    }

    /**
     * The generated equals compares the ByteArray by reference, so two FileParams with equal bytes
     * are still unequal.
     */
    data class FileParams(val bytes: ByteArray, val onFileProgress: ((Int) -> Unit)?)

    suspend fun <T> request(
        method: String, path: String, queryJson: JsonObject,
        mapJson: (ElementParseScope) -> T,
        recaptcha: Boolean = false,
        needsToken: Boolean = true,
        file: FileParams? = null
    ): T

    suspend fun requestString(url: String): String

    /**
     * A GET request with the default options.
     */
    suspend fun <T> get(path: String, queryJson: JsonObject, mapJson: (ElementParseScope) -> T): T =
        request(GET, path, queryJson, mapJson)

    interface RecaptchaGetter {
        suspend fun achieveRecaptchaToken(): String
    }

    interface TokenGetter {
        suspend fun refreshToken(): String?

        fun currentToken(): String?
    }
}
