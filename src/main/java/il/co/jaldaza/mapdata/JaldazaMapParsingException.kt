package il.co.jaldaza.mapdata

/**
 * This exception is thrown when the map can't be parsed.
 */
class JaldazaMapParsingException(message: String, cause : Throwable? = null) : RuntimeException(message, cause)
