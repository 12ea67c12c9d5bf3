package il.co.jaldaza.cemeterynavigation.ui.patterns

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable

interface TextEditModel {
    val text: String
    val liveText: LiveData<String>
    val onUpdate: Observable<String>
    fun edit(text: CharSequence)
}

/**
 * Compares characters one by one, with no allocation; lengths must match first.
 */
private fun CharSequence.contentEquals(other: CharSequence): Boolean =
    this.length == other.length && (0 until length).all { this[it] == other[it] }
