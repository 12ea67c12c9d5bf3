/*
 * Reminder settings: daysBefore (default 10) and daysFrequency, which defaults to daysBefore.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites

import java.io.Serializable

data class DeceasedReminder(
    val daysBefore: Int = 10,
    val daysFrequency: Int = daysBefore,
) : Serializable
