/*
 * Sends JSON API calls through an HttpCaller, wrapping each query in a "request" envelope that
 * holds the token, client details, locale, apiVersion, the query as "content" and any extra
 * properties. The public request builds a RequestData, logs around it and hands it to the internal
 * request. That goes through callRefreshingToken, which sends once and, on a 401 with a token
 * getter, cancels that response, refreshes the token and sends again. Statuses outside 2xx,
 * mapping failures and IOExceptions come out as web exceptions, and the "data" object of the reply
 * is passed to the caller's mapper.
 */
package il.co.jaldaza.cemeterynavigation.services.restapi.impl

import il.co.jaldaza.cemeterynavigation.services.restapi.Http
import il.co.jaldaza.cemeterynavigation.services.restapi.IOWebException
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCaller
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCallerCreator
import il.co.jaldaza.cemeterynavigation.utils.clock.systemClock
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.docserial.json.parseJson
import il.co.jaldaza.docserial.json.scope
import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.io.IOException

class HttpImpl (
        basePath: String,
        private var metaDetails: MetaDetails? = null,
        private val apiVersion: Int?,
        private val recaptchaGetter: Http.RecaptchaGetter? = null,
        private val tokenGetter: Http.TokenGetter? = ConstantTokenGetter(DEFAULT_TOKEN),
        internal val enableLog: Boolean = false,
        extraMetaProperties: Map<String, Any?> = mapOf(),
        callerCreator: HttpCallerCreator,
):Http
{
    data class MetaDetails(
            val platform:String,
            val version:String,
            val instanceId:String? = null,
            val locale:String? = null
    )

    // A bare GET to the given url, with no headers, envelope or token, so it bypasses the token
    // retry and logging used by request.
    override suspend fun requestString(url: String):String {
        val data = HttpCaller.RequestData("GET", url, mapOf(), null)
        val response = caller.request(data)
        return response.readSuccessBodyString(url)
    }

    override suspend fun <T> request(method: String, path: String, queryJson: JsonObject, mapJson: (ElementParseScope) -> T, recaptcha: Boolean, needsToken:Boolean, file: Http.FileParams?): T {
        val data = RequestData(method, path, queryJson, needsToken, file)

        // The token is left out of the logged request content
        return logRequest(
                {"DEBUG Http: request - ${data.method} $basePath${data.path}  request-content: ${wrapJsonForRequestContent(data.queryJson, null).toString().replace('\n',' ')}"},
                {request(data) { content ->
                    httpLog { "DEBUG Http: response - $content" }
                    // This runs inside the internal request's parse step, so a body without a
                    // "data" object, or a mapper failure, comes out as a parsing web exception.
                    mapJson(parseJson(content).jsonObject.getValue("data").jsonObject.scope)
                }})
    }

    // Makes sure the base ends with a slash, so "api" and path "users" give "api/users"; the
    // initializer reads the constructor parameter, not this property.
    private val basePath = if (!basePath.endsWith('/')) "$basePath/" else basePath
    private var requestCount = 0

    private val caller = callerCreator.createCaller(10*60)

    // Copied once here, so later changes to the map the caller passed in do not reach the
    // envelope.
    private val extraMetaProperties = extraMetaProperties.toMap()

    // A call as described by the API user, before the token and envelope are added by
    // buildRequest.
    internal class RequestData(
            val method: String,
            val path: String,
            val queryJson: JsonObject,
            val needsToken:Boolean,
            val file: Http.FileParams?
    )

    internal suspend fun <T> request(
            requestData: RequestData,
            parse: suspend (json:String) -> T
    ):T {
        try {
            val response = callRefreshingToken(requestData)

            // The status is checked before the body is read, so an error reply is never passed to
            // parse.
            if (response.statusCode !in 200..299) {
                throw response.newCodeWebException(requestData.queryName())
            }
            val body = response.readBodyString()
            return try {
                parse(body)
            } catch (e: Exception) {
                throw newParsingWebException(e, requestData.queryName())
            }
        }
        catch (e: IOException) {
            // IOExceptions from sending or reading the body are rethrown as IOWebException with
            // the original as cause.
            throw IOWebException("IOException on HTTP request: $e", e)
        }
    }

    internal suspend fun callRefreshingToken(data: RequestData): HttpCaller.Response {
        // The token getter is only asked when the call needs a token; otherwise the envelope
        // carries a null token.
        val token = if (data.needsToken) tokenGetter?.currentToken() else null
        val response = caller.request(buildRequest(data, token))
        if (data.needsToken) {
            // At most one retry: whatever the second request returns is returned unchecked.
            val newToken = tryRefreshToken(response)
            if (newToken != null) {
                return caller.request(buildRequest(data, newToken))
            }
        }

        return response
    }

    // Runs the action; the id is not used
    private fun <T> runIgnoringId(i: Int, action: () -> T): T {
        return action()
    }

    internal suspend fun tryRefreshToken(firstResponse: HttpCaller.Response): String? {
        if (firstResponse.statusCode == 401 && tokenGetter != null) {
            // The first response is cancelled because it is discarded once a refreshed token is
            // requested.
            firstResponse.cancel()
            return tokenGetter.refreshToken()
        } else {
            return null
        }
    }

    private fun buildRequest(data: RequestData, token: String?):HttpCaller.RequestData {
        val fullUrl = fullUrl(data)
        val requestContentValue = wrapJsonForRequestContent(data.queryJson, token).toString()
        val method = data.method
        // GET and DELETE carry the envelope in a header, with unicode escaped; PUT and POST put it
        // in a form field, or in a multipart body beside the file when one is given; any other
        // method throws.
        return when (method) {
            "GET", "DELETE" -> HttpCaller.RequestData(
                    method, fullUrl, mapOf("Request-Content" to requestContentValue.escapeUnicodeCharacters()),
                    null)
            "PUT", "POST" -> {
                val file = data.file
                if (file == null) {
                    val body = HttpCaller.CallerBody.Form(form = mapOf("Request-Content" to requestContentValue))
                    HttpCaller.RequestData(method, fullUrl, mapOf(), body)

                } else {
                    val body = HttpCaller.CallerBody.Multipart(
                            formParts = mapOf("Request-Content" to requestContentValue),
                            filePart = HttpCaller.FilePart("file", "file.jpg", "image/jpg", HttpCaller.BytesSource.Array(file.bytes), file.onFileProgress?.let { fileProgress -> object : HttpCaller.ProgressListener {
                                override fun onBytesProgress(bytes: Long) {
                                    // Adapts the caller's Long byte count to the Int callback of
                                    // FileParams.
                                    fileProgress(bytes.toInt())
                                }
                            } }))
                    HttpCaller.RequestData(method, fullUrl, mapOf(), body)
                }
            }
            else -> throw IllegalArgumentException("Unsupported request method: $method")
        }
    }

    private fun fullUrl(data: RequestData): String = "$basePath${data.path}"

    private fun RequestData.queryName():String {
        return "$method ${fullUrl(this)}"
    }

    private fun wrapJsonForRequestContent(queryJson: JsonObject, token: String?): JsonObject {
        // Map plus lets the right side win, so an extra property named "locale" replaces the
        // locale taken from metaDetails.
        return jsonObjectOf("request" to mapOf(
                "token" to token,
                "client" to metaDetails?.let {
                    jsonObjectOf(
                            "platform" to it.platform,
                            "version" to it.version,
                            "instanceId" to it.instanceId
                    )
                },
                "locale" to metaDetails?.locale,
                "apiVersion" to apiVersion,
                "content" to queryJson
            ) + extraMetaProperties)
    }

    private inline fun <T> logRequest(string: () -> String, action: () -> T): T {
        // The post-decrement in the finally block logs the count from before the decrement, so a
        // lone request logs "1 active requests" both on entry and on exit.
        requestCount++
        httpLog { string() + " ($requestCount active requests +)" }

        val startMs = systemClock.millis()
        try {
            return action()
        } finally {
            val endMs = systemClock.millis()
            val count = requestCount--
            val millis = endMs - startMs
            httpLog { string() + " ($count active requests - ${millis}ms)" }
        }
    }

    // Inline with a lambda, so the message is only built when logging is on.
    private inline fun httpLog(string: () -> String) {
        if (enableLog) {
            print("HTTP: ")
            println(string())
        }
    }
}
