package il.co.jaldaza.cemeterynavigation.services.navigation2.impl

/**
 * The input passed to the service is bad and cannot be used for navigation by the service.
 */
class BadNavigationInputException(cause: Throwable): Throwable(cause)
