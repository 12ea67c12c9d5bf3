package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2

// Leaves the scope early by throwing a private marker throwable; endScope turns it back into the stored value.
internal class ExitScopeImpl<T> : ExitScope<T> {
    private lateinit var fetch: Any
    private val interruption = Throwable()

    override fun exit(fetch: T): Nothing {
        // The stored value must be non-null. A null T throws NullPointerException instead of
        // exiting.
        this.fetch = fetch!!
        throw interruption
    }

    /**
     * Only this instance's own marker is turned into a value. Any other throwable is rethrown
     * unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    fun endScope(throwable: Throwable): T =
        if (throwable === interruption) fetch as T
        else throw throwable
}
