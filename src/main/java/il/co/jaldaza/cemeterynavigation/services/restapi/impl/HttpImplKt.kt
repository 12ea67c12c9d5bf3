/*
 * Builds the pieces the HTTP layer shares: a fixed token source, client metadata from the app
 * context, and exceptions for failed or unparsable responses. A failed response's body is read for
 * an optional user message and reason before the CodeWebException is built. Header text is escaped
 * to ASCII.
 */
package il.co.jaldaza.cemeterynavigation.services.restapi.impl

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.restapi.CodeWebException
import il.co.jaldaza.cemeterynavigation.services.restapi.Http
import il.co.jaldaza.cemeterynavigation.services.restapi.ParsingWebException
import il.co.jaldaza.cemeterynavigation.services.restapi.UserMessage
import il.co.jaldaza.cemeterynavigation.services.restapi.WebErrorInfo
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCaller
import il.co.jaldaza.docserial.json.parseJson
import il.co.jaldaza.docserial.json.scope

/**
 * The main API takes no user token: requests go out with a null token and a 401 is not retried.
 */
internal val DEFAULT_TOKEN: String? = null

/**
 * Always hands out the same token; it cannot be refreshed.
 */
internal class ConstantTokenGetter(private val token: String?) : Http.TokenGetter {
    /**
     * Refresh always yields null, so no new token is ever obtained.
     */
    override suspend fun refreshToken(): String? = null

    override fun currentToken(): String? = token
}

/**
 * The client details sent with every request of the app's own API.
 */
fun metaDetails(appContext: AppContext): HttpImpl.MetaDetails = HttpImpl.MetaDetails(
    platform = appContext.platform(),
    version = appContext.versionString(),
    instanceId = appContext.instanceId(),
    locale = appContext.currentLocale().language,
)

internal suspend fun HttpCaller.Response.readSuccessBodyString(url: String): String {
    // Any status outside 200 to 299 fails, for example a 304 or a 404, and the error body is read
    // before the throw.
    if (statusCode !in 200..299) {
        throw newCodeWebException("GET $url")
    }
    return readBodyString()
}

/**
 * Reads the error body: a JSON object may carry a "userMessage" for the user and a "reason";
 * any other body leaves both null.
 */
internal suspend fun HttpCaller.Response.newCodeWebException(queryName: String): CodeWebException {
    // A body that fails to parse leaves error null, and so both fields stay null.
    val body = readBodyString()
    val error = try {
        parseJson(body).scope.objectParseScope
    } catch (e: Exception) {
        null
    }
    val userMessage = error?.propertyOrNull("userMessage")?.let { UserMessage.parseJson(it) }
    val reason = error?.propertyOrNull("reason")?.asString()
    return CodeWebException(
        statusCode,
        "HTTP status $statusCode on $queryName",
        userMessage,
        reason?.let { WebErrorInfo(it) },
    )
}

/**
 * The cause's text goes into the message, and the cause itself is kept for its stack trace.
 */
internal fun newParsingWebException(cause: Throwable, queryName: String): ParsingWebException =
    ParsingWebException("Failed to parse the response of $queryName: $cause", cause)

/**
 * Header values must be ASCII: every other character becomes a \uXXXX escape.
 */
internal fun String.escapeUnicodeCharacters(): String {
    val escapedString = StringBuilder()
    for (char in this) {
        // 0x7F is the last ASCII code, so ASCII control characters pass through unchanged.
        if (char.code <= 0x7F) {
            escapedString.append(char)
        } else {
            escapedString.append(String.format("\\u%04x", char.code))
        }
    }
    return escapedString.toString()
}
