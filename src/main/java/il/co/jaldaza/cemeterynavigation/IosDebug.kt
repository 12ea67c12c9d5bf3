/*
 * Debug print helpers that print from a GlobalScope coroutine. With the flag a const false, the
 * body is skipped and the message lambda is never evaluated.
 */
package il.co.jaldaza.cemeterynavigation

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

const val iosDebug_ENABLED = false

inline fun iosDebug(crossinline message: () -> String) {
  if (iosDebug_ENABLED) {
    GlobalScope.launch {
      println(message())
    }
  }
}

/**
 * Also prints the exception and its cause.
 */
inline fun iosDebug(exception: Throwable, crossinline message: () -> String) {
  if (iosDebug_ENABLED) {
    GlobalScope.launch {
      println(message())
      println(exception)
      println(exception.cause)
    }
  }
}
