package il.co.jaldaza.cemeterynavigation.ui.patterns

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.Subject

interface TextEditModel {
    val text: String
    val liveText: LiveData<String>
    val onUpdate: Observable<String>
    fun edit(text: CharSequence)
}

/**
 * A text edit model that holds its own text. accept sees the old and the new text and may refuse
 * an edit; onChange runs after each accepted change. onUpdate fires after every edit that differs
 * from the text, also a refused one, so a bound view returns to the text kept.
 */
class MutableTextEditModel(
    private val onChange: () -> Unit = {},
    private val accept: (old: String, new: String) -> Boolean = { _, _ -> true },
) : TextEditModel {
    private val _liveText = MutableLiveData("")
    private val _onUpdate = Subject<String>()

    override val text: String get() = _liveText.value
    override val liveText: LiveData<String> get() = _liveText
    override val onUpdate: Observable<String> get() = _onUpdate

    override fun edit(text: CharSequence) {
        if (text.contentEquals(this.text)) return
        val new = text.toString()
        if (accept(this.text, new)) {
            _liveText.value = new
            onChange()
        }
        _onUpdate(this.text)
    }
}

/**
 * Compares characters one by one, with no allocation; lengths must match first.
 */
private fun CharSequence.contentEquals(other: CharSequence): Boolean =
    this.length == other.length && (0 until length).all { this[it] == other[it] }
