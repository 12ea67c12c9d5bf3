/*
 * Marks an external event whose action runs with the receiving broadcast's Android Context.
 */
package il.co.jaldaza.cemeterynavigation.externalEvent

import android.content.Context

/**
 * External action that requires a [Context] to be executed.
 */
fun interface AndroidExternalAction : ExternalEvent {
    fun invoke(context: Context)
}
