package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2

/**
 * Returns null when nothing was typed or the typed value looks the same as the original, so only
 * real edits are sent.
 */
internal fun <T> MutableWithLiveDefault<T>.currentMutatedValue(): T? {
    if (currentInput() == null) return null
    val value = currentValue()
    val original = currentOriginal()
    return if (value.equalVisually(original)) {
        null
    } else {
        value
    }
}

// Strings are compared trimmed; when only one side is a string, the other counts as empty.
private fun Any?.equalVisually(b: Any?): Boolean {
    // For example, " Cohen " equals "Cohen", and null equals "".
    return if (this is String || b is String) {
        (this as? String).orEmpty().trim() == (b as? String).orEmpty().trim()
    } else {
        this == b
    }
}
