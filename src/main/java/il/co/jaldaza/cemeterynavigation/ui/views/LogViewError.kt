/*
 * Keeps a deprecated error-logging entry point whose body does nothing.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import java.util.WeakHashMap

private val viewedErrors = WeakHashMap<Throwable, Unit>()

@Deprecated("")
fun logViewedError(error: Throwable) {
    // No-op
}
