/*
 * Exception carrying a numeric response code plus an optional user message and error info; a null
 * message becomes "code: N".
 */
package il.co.jaldaza.cemeterynavigation.services.restapi

class CodeWebException(
    val code: Int,
    message: String?,
    val userMessage: UserMessage? = null,
    val info: WebErrorInfo? = null,
) : Exception(message ?: "code: $code") {
    /**
     * Integer division keeps the hundreds digit, so 404 / 100 == 4 counts as a client error and
     * 503 as a server error.
     */
    val isClientError: Boolean
        get() = code / 100 == 4

    val isServerError: Boolean
        get() = code / 100 == 5
}
