/*
 * Pairs a prayer's text with its display style for rendering. from() keeps the input order and
 * drops prayers whose text is empty, so no snippet has empty content.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.prayers

import il.co.jaldaza.cemeterynavigation.data.PrayerSet.Prayer
import il.co.jaldaza.cemeterynavigation.data.PrayerSet.PrayerStyle

data class PrayerSnippet(
    val content: String,
    val prayerStyle: PrayerStyle
) {
    companion object {
        private fun getSnippet(prayer: Prayer): PrayerSnippet? {
            return if (prayer.text.isNotEmpty()) PrayerSnippet(
                prayer.text,
                prayer.prayerStyle
            )
            else null
        }

        fun from(prayers: List<Prayer>) = prayers.mapNotNull(
            PrayerSnippet.Companion::getSnippet
        )
    }
}
