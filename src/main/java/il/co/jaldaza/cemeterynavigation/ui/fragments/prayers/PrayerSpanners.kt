/*
 * Builds one immutable styled text from a list of prayer snippets. Each snippet is appended in
 * order and wrapped in the spans of the PrayerSpanner for its style. Every snippet, whatever its
 * style, is followed by a blank line. Content snippets are split so that the text before the
 * second letter gets the first-letter styling and the rest gets the body styling. The spanners,
 * including their resources and font, are built anew on each call.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.prayers

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import androidx.core.content.res.ResourcesCompat
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.PrayerSet

private class PrayerSpanners(context: Context) {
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
     * The same object as content, so lead-in and body text look alike; giving this its own
     * PrayerSpanner changes only the lead-in.
     */
    val contentFirstLetter = content
}

fun prayersSpanned(context: Context, prayers: List<PrayerSnippet>): Spanned {
    val spanners = PrayerSpanners(context)
    val spannedBuilder = SpannableStringBuilder()

    prayers.forEach { prayer ->
        with(prayer) {
            when (prayerStyle) {
                PrayerSet.PrayerStyle.Letter -> {
                    spannedBuilder.inPrayerSpans(spanners.letter) { spannedBuilder.append(content) }
                }
                PrayerSet.PrayerStyle.FirstTitle -> {
                    spannedBuilder.inPrayerSpans(spanners.firstTitle) { spannedBuilder.append(content) }
                }
                PrayerSet.PrayerStyle.SecondTitle -> {
                    spannedBuilder.inPrayerSpans(spanners.secondTitle) { spannedBuilder.append(content) }
                }
                PrayerSet.PrayerStyle.Content -> {
                    // Everything before the second letter gets the first-letter style
                    val splitIndex = content.indexOfCount(2) { it.isLetter() }.coerceAtLeast(0)
                    // For "  Amen" the second letter 'm' is at index 3, so firstMsg is "  A" and
                    // otherMsg is "men". With fewer than two letters, -1 is coerced to 0, so
                    // firstMsg is empty and the whole text gets the body style.
                    val firstMsg = content.substring(0, splitIndex)
                    val otherMsg = content.substring(splitIndex)
                    spannedBuilder.inPrayerSpans(spanners.contentFirstLetter) {
                        spannedBuilder.append(firstMsg)
                    }
                    spannedBuilder.inPrayerSpans(spanners.content) {
                        spannedBuilder.append(otherMsg)
                    }
                }
                else -> Unit
            }
            // Appended after the styled range ends, so the separator carries no prayer spans.
            spannedBuilder.append("\n\n")
        }
    }

    // Copied into a SpannedString so the result no longer shares the mutable builder.
    return SpannedString(spannedBuilder)
}

/**
 * Measures the builder length before and after action to find exactly the text it appended; when
 * nothing was appended, no zero-length spans are added.
 */
private fun SpannableStringBuilder.inPrayerSpans(spanner: PrayerSpanner, action: () -> Unit) {
    val start = length
    action()
    val end = length
    if (start != end) {
        spanner.span(this, start, end)
    }
}

// Index of the count-th character matching the predicate, or -1 if there are fewer matches
private inline fun String.indexOfCount(count: Int, predicate: (Char) -> Boolean): Int {
    when (count) {
        // Zero matches are needed, so the split point is the start of the string.
        0 -> return 0
        else -> {
            var occurrences = 0
            forEachIndexed { index, c ->
                if (predicate(c)) {
                    occurrences += 1
                    // This return is non-local from the inline lambda and exits indexOfCount
                    // itself as soon as the count is reached.
                    if (occurrences == count) return index
                }
            }
            return -1
        }
    }
}
