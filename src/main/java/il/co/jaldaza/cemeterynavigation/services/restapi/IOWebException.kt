package il.co.jaldaza.cemeterynavigation.services.restapi

import java.io.IOException

/**
 * A network request failed for some reason other than receiving an undesired response code
 */
class IOWebException(message: String, override val cause: IOException) : Exception(message, cause) {
    /**
     * The message embeds the cause's toString, so its class and text are kept even if only the
     * message is logged.
     */
    constructor(cause: IOException) : this("IOException on web request: $cause", cause)
}
