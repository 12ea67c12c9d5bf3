/*
 * Receives broadcasts built by makePendingIntent, decodes the event from the intent's data URI and
 * runs it, and reports boot completion or any other action as events. Every failure while decoding
 * or running an event is caught and logged, never rethrown.
 */
package il.co.jaldaza.cemeterynavigation.externalEvent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.ui.Base64Serializer

class ExternalEventBroadcastReceiver : BroadcastReceiver() {
    /**
     * Resolved through inject on every access rather than cached.
     */
    private val reports: Reports
        get() = inject(Reports)

    override fun onReceive(context: Context?, intent: Intent) {
        when (intent.action) {
            "il.co.jaldaza.cemeterynavigation.action.ExternalEvent" -> {
                try {
                    val data = requireNotNull(intent.dataString) {
                        "Missing dataString on receive by ExternalEventBroadcastReceiver."
                    }
                    // ExternalAction is checked first, so an event implementing both interfaces
                    // runs without the Context; the Context is force-unwrapped only for
                    // AndroidExternalAction.
                    when (val event = Base64Serializer.deserializeUri(data)) {
                        is ExternalAction -> event.invoke()
                        is AndroidExternalAction -> event.invoke(context!!)
                        else -> throw BadExternalEventException(
                            "Unexpected event type: $event",
                        )
                    }
                } catch (ex: Throwable) {
                    // Exceptions already of this type are logged as they are; anything else,
                    // including failures thrown inside invoke, is wrapped with its cause.
                    val exception = ex as? BadExternalEventException
                        ?: BadExternalEventException("Failed to handle external event: $ex", ex)
                    reports.logError(exception)
                }
            }

            Intent.ACTION_BOOT_COMPLETED -> {
                reports.event("ebr_boot_complete")
            }

            else -> {
                reports.event("ebr_unexpected_action", "action" to intent.action)
            }
        }
    }
}
