/*
 * Holds one process-wide ServiceLocator, which initServiceLocator must set exactly once before any
 * inject call. A second init, or an inject before init, throws IllegalStateException.
 */
package il.co.jaldaza.cemeterynavigation

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator

private lateinit var _mainLocator: ServiceLocator

fun initServiceLocator(locator: ServiceLocator) {
  if (::_mainLocator.isInitialized) {
    throw IllegalStateException("mainLocator already initialized.")
  }
  _mainLocator = locator
}

fun <T> inject(key: ServiceLocator.Key<out T>): T =
  mainLocator().inject(key)

/**
 * Checks isInitialized first, so the error is a clear message instead of an uninitialized lateinit
 * access.
 */
private fun mainLocator(): ServiceLocator {
  if (!::_mainLocator.isInitialized) {
    throw IllegalStateException("mainLocator has not been initialized.")
  }
  return _mainLocator
}
