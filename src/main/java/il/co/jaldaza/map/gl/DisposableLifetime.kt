package il.co.jaldaza.map.gl

/**
 * A [Lifetime] that ends when [dispose] is called: the registered actions then run once, in the
 * order they were added.
 */
class DisposableLifetime : Lifetime {
    private var disposed = false
    private val onDispose = ArrayList<() -> Unit>()

    override fun checkNotDisposed() {
        check(!disposed) { "The lifetime has been disposed." }
    }

    override fun doOnDispose(action: () -> Unit) {
        checkNotDisposed()
        onDispose += action
    }

    fun dispose() {
        if (disposed) return
        disposed = true
        onDispose.forEach { it() }
        onDispose.clear()
    }
}
