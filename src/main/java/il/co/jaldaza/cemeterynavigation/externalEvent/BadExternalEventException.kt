package il.co.jaldaza.cemeterynavigation.externalEvent

/**
 * Thrown on an incorrect usage of [ExternalEvent]
 */
internal class BadExternalEventException(message: String, cause: Throwable? = null) :
    Exception(message, cause)
