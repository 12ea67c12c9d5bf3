package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext

/**
 * Lowercase names must stay in step with fromEnglishName, which accepts exactly these two strings.
 */
fun Gender.toEnglishName() =
    when (this) {
        Gender.Male -> "male"
        Gender.Female -> "female"
    }

/**
 * Throws IllegalArgumentException on any other string, including case variants.
 */
private fun Gender.Companion.fromEnglishName(string: String) =
    when (string) {
        "male" -> Gender.Male
        "female" -> Gender.Female
        else -> throw IllegalArgumentException("value must be 'male' or 'female'")
    }

/**
 * Returns null when instanceId() is null; otherwise prefixes it with "fii_".
 */
fun AppContext.broadcastUserId(): BroadcastUserId? =
    BroadcastUserId("fii_" + (instanceId() ?: return null))
