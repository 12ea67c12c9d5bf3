/*
 * Closed set of time messages: unknown, arrived, a number of minutes, or a clock time.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent

import il.co.jaldaza.kmp.time.LocalTime

internal sealed class TimeMessage {
    object Unknown : TimeMessage()
    object Arrived : TimeMessage()
    data class InMinutes(val minutes: Int) : TimeMessage()
    data class AtTime(val time: LocalTime) : TimeMessage()
}
