package il.co.jaldaza.cemeterynavigation.ui.fragments.prayers

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import il.co.jaldaza.cemeterynavigation.R

private class PrayerSpanners(context: Context) {
    /**
     * Forces NORMAL style on the loaded font, so CustomTypefaceSpan fakes any bold or italic the
     * surrounding text had.
     */
    private val prayerTypeface = Typeface.create(
        ResourcesCompat.getFont(context, R.font.suez_one_regular), Typeface.NORMAL
    )

    val letter = PrayerSpanner(
        context,
        R.color.prayers_letterColor,
        Typeface.DEFAULT_BOLD, R.dimen.prayers_letterFontSize
    )
    val firstTitle =
        PrayerSpanner(context, R.color.prayers_title1Color, null, R.dimen.prayers_firstTitleFontSize)
    val secondTitle =
        PrayerSpanner(context, R.color.prayers_title2Color, null, R.dimen.prayers_secondTitleFontSize)
    val content =
        PrayerSpanner(context, R.color.prayers_contentColor, prayerTypeface, R.dimen.prayers_contentFontSize)
    /**
     * The first letter shares the same spanner object as content, so it gets identical styling.
     */
    val contentFirstLetter = content
}
