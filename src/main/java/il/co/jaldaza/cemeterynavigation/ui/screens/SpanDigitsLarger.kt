/*
 * Enlarges numbers in styled text. spanDigitsLarger splits the builder into runs of digit-like and
 * other characters with forEachChunk. It then puts a relative size span on each numeric run.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan

fun SpannableStringBuilder.spanDigitsLarger(digitsProportion: Float) =
    forEachChunk({ it.isDigit() || it in "|.," }) { isNumber, start, end ->
        if (isNumber) setSpan(RelativeSizeSpan(digitsProportion), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

private val digitChunksRegex = Regex("""[\d|.,]]+""")

// Calls action once for every run of consecutive chars that share the same key
private inline fun <R> CharSequence.forEachChunk(
    keySelector: (Char) -> R,
    action: (R, start: Int, endExclusive: Int) -> Unit
) {
    if (isEmpty()) return

    var prevR = keySelector(first())
    var prevStart = 0

    for (i in indices) {
        val r = keySelector(get(i))
        if (r != prevR) {
            action(prevR, prevStart, i)
            prevStart = i
            prevR = r
        }
    }
    // The last run never meets a key change inside the loop, so it is emitted here; "ab12" gives
    // (false,0,2) and then (true,2,4).
    action(prevR, prevStart, length)
}
