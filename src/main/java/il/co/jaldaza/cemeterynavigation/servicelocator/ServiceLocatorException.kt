/*
 * Base error for locator failures; open so creation errors can specialize it.
 */
package il.co.jaldaza.cemeterynavigation.servicelocator

open class ServiceLocatorException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
