/*
 * Substitutes numbered placeholders such as {0} or {1, anything} with the matching argument's
 * toString(). formatMessageBasic scans the braces, and getPlaceholderReplacement reads the text
 * before the first comma as an index, turning unusable text into ?text?. When formatting throws,
 * the error goes to the logger installed by setFormatMessageLogger and every placeholder becomes
 * '?'; with no logger the error is thrown.
 */
package il.co.jaldaza.kmp.messages

/**
 * Set at most once; while null, formatting errors are thrown instead of logged.
 */
private var formatMessageLogger: ((Exception) -> Unit)? = null

private val REGEX_PLACE_HOLDER = "\\{[^}]*\\}".toRegex()

fun String.formatMessage(vararg arguments: Any?): String =
        formatMessage0(this, arguments)

/**
 * Returns null if any argument is null, without formatting.
 */
fun String.formatMessageOrNull(vararg arguments: Any?): String? =
        if (arguments.any { it == null }) null else formatMessage0(this, arguments)

private fun formatMessage0(pattern: String, arguments: Array<out Any?>) =
        try {
            formatMessageBasic(pattern, arguments)
        } catch (e: Exception) {
            // it may fail with IndexOutOfBoundsException if the arguments' size is not enough.

            val formatMessageException = FormatMessageException(
                    "Error on formatting pattern '${pattern.asSequence().joinToString("", limit = 20)}' with arguments ${arguments.contentToString()}: $e",
                    e)
            formatMessageLogger?.invoke(formatMessageException)
                    ?: throw formatMessageException

            // fallback: replaces every placeholder with '?'.
            REGEX_PLACE_HOLDER.replace(pattern, "?")
        }

/**
 * placeHoldersCount is the brace depth, so only outermost braces delimit a placeholder and nested
 * braces stay in its text. Example: "a{0}b" with "X": at index 1 "a" is appended, at index 3 "0"
 * becomes "X", the tail appends "b", giving "aXb".
 */
private fun formatMessageBasic(pattern: String, arguments: Array<out Any?>): String {
    val stringBuilder = StringBuilder()
    var lastWrote = -1
    var lastPlaceHolderEnding = -1
    var placeHoldersCount = 0
    for (index in pattern.indices) {
        when (pattern[index]) {
            '}' -> {
                // A stray '}' makes the count negative, so no later placeholder closes at zero and
                // the rest is copied verbatim by the final append.
                placeHoldersCount--

                if (placeHoldersCount == 0) {
                    stringBuilder.append(getPlaceholderReplacement(
                            pattern.substring(lastPlaceHolderEnding + 1, index),
                            arguments))

                    lastWrote = index
                }
            }
            '{' -> {
                if (placeHoldersCount == 0) {
                    // Copies the literal text between the previous placeholder and this outermost
                    // '{'.
                    stringBuilder.appendRange(
                            pattern,
                            lastWrote + 1,
                            index)

                    lastPlaceHolderEnding = index
                }

                placeHoldersCount++
            }
        }
    }

    // writes all from last } to this pattern's ending.
    stringBuilder.append(pattern, lastWrote + 1, pattern.length)

    return stringBuilder.toString()
}

private fun formatMessageBasicOld(pattern: String, arguments: Array<out Any?>) =
        REGEX_PLACE_HOLDER.replace(pattern) {
            val placeholderContent = it.value.subSequence(1, it.value.length - 1)
            getPlaceholderReplacement(placeholderContent, arguments)
        }

/**
 * Needs a non-negative Int; an index past the arguments throws, which formatMessage0 handles.
 * Otherwise "{name}" gives "?name?" and "{-1}" gives "?-1?"; a null argument gives "null".
 */
private fun getPlaceholderReplacement(placeholderContent: CharSequence, arguments: Array<out Any?>): String {
    val firstPart = placeholderFirstPart(placeholderContent).toString()
    return firstPart.toIntOrNull()?.takeIf { number -> number >= 0 }?.let { number ->
        arguments[number].toString()
    } ?: "?$firstPart?"
}

/**
 * Returns the text before the first comma, trimmed of whitespace: " 1 , number" gives "1"; empty
 * or all-whitespace content gives "".
 */
private fun placeholderFirstPart(placeholder: CharSequence): CharSequence {
    var splitterIndex = placeholder.indexOf(',')

    if (splitterIndex < 0) splitterIndex = placeholder.length

    while (splitterIndex > 0 && placeholder[splitterIndex - 1].isWhitespace())
        splitterIndex--

    var firstPartSubstringIndex = placeholder
            .indexOfFirst { c -> !c.isWhitespace() }

    if (firstPartSubstringIndex < 0) firstPartSubstringIndex = placeholder.length

    // Covers content such as " ,x", where the first non-space character is the comma itself.
    val firstPart = if (firstPartSubstringIndex >= splitterIndex) ""
    else placeholder
            .subSequence(firstPartSubstringIndex, splitterIndex)

    return firstPart
}

/**
 * Throws if a logger is already installed.
 */
fun setFormatMessageLogger(action: (Exception) -> Unit) {
    if (formatMessageLogger == null) {
        formatMessageLogger = action
    } else throw IllegalStateException("formatMessage logger has already set.")
}
