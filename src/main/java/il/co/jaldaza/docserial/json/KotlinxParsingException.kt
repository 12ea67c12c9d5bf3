/*
 * Throwable subclass carrying a parsing message and an optional cause.
 */
package il.co.jaldaza.docserial.json

class KotlinxParsingException(message: String, cause: Throwable?) : Throwable(message, cause)
