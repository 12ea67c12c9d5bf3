/*
 * Exception holding a message and an optional underlying cause.
 */
package il.co.jaldaza.cemeterynavigation.services.restapi

class ParsingWebException(message: String, cause: Throwable? = null) : Exception(message, cause)
