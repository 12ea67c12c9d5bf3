package il.co.jaldaza.map

/**
 * Disposable implementation that performs a given action on a first dispose invocation,
 * and does nothing in all the following dispose invocations.
 */
internal class DisposableImpl(action: () -> Unit) : Disposable {

    private var action: (() -> Unit)? = action

    /**
     * Disposes this [DisposableImpl] by performing an internal action, thereby making all
     * next invocations of this method to be no-op.
     */
    override fun dispose() {
        // The action is cleared before it runs, so a dispose call made from inside the action, or
        // after it throws, does nothing.
        action?.let {
            action = null
            it.invoke()
        }
    }

}
