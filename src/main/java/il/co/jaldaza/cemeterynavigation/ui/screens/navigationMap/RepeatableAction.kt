/*
 * Wraps an action so that its last argument can be replayed later; a replay before any call does
 * nothing.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.navigationMap

import il.co.jaldaza.mobile.utils.Option

internal class RepeatableAction<T>(private val action: (T) -> Unit) {

    private var savedParam: Option<T> = Option.empty()

    operator fun invoke(param: T) {
        this.savedParam = Option.of(param)
        this.action(param)
    }

    operator fun invoke() {
        val savedParam = this.savedParam
        if (savedParam.isPresent) {
            this.action(savedParam.getOrThrow())
        }
    }
}
