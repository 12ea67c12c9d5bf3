/*
 * Lazily builds one instance from the application context and remembers that context weakly. Calls
 * from any Activity share the instance because they resolve to the same application context.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.content.Context
import java.lang.ref.WeakReference

open class ContextSingleton<T>(private val create: (context: Context) -> T) {

    private var instance: T? = null

    private var instanceContext: WeakReference<Context?> = WeakReference(null)

    fun from(context: Context): T {
        val newContext = context.applicationContext
        return instance?.also {
            // A different application context, or one the weak reference has already lost, throws
            // instead of building a new instance.
            if (instanceContext.get() !== newContext) {
                throw IllegalStateException("New context is not supported. old: ${instanceContext.get()}, new: $newContext")
            }
        } ?: run {
            create(newContext).also {
                instanceContext = WeakReference(newContext)
                instance = it
            }
        }
    }
}
