package il.co.jaldaza.map

/**
 * This interface represents disposable (removable) items.
 *
 * @see addAndGetDisposable
 */
interface Disposable {

    /**
     * Disposes this [Disposable] by disconnecting this [Disposable] from its source and
     * releasing any object that this [Disposable] is using.
     */
    fun dispose()

    companion object {

        /**
         * Constructs a disposable that performs the given [action] when disposed.
         */
        operator fun invoke(action: () -> Unit): Disposable {
            // The action runs at most once, however many times dispose is called.
            return DisposableImpl(action)
        }

        fun getNoOperation(): Disposable {
            return NoOpDisposable
        }

        // The no-op entries are dropped; an empty argument list gives the no-op disposable.
        fun of(vararg disposables: Disposable): Disposable {
            return of(disposables.asList())
        }

        fun of(disposables: Iterable<Disposable>): Disposable {
            // The result may be one of the inputs itself when only one non-no-op entry remains.
            return disposables.toDisposable()
        }
    }
}
