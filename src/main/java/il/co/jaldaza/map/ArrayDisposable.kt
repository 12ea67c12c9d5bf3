/*
 * Disposes a group as one unit, calling dispose on each element in array order, and toString lists
 * each element.
 */
package il.co.jaldaza.map

internal class ArrayDisposable(
    private val disposables: Array<out Disposable>,
) : Disposable {
    override fun dispose() {
        for (disposable in disposables) {
            disposable.dispose()
        }
    }

    override fun toString() = disposables.joinToString(
        prefix = "disposable of [",
        postfix = "]",
    )
}
