package il.co.jaldaza.kmp.reactive

/**
 * An instance of the [Lifetime] interface represents a period of time from its creation until
 * some point later in the future (i.e., a lifetime).
 */
interface Lifetime {

    /**
     * Register an [action] to be called when this [Lifetime] ends.
     *
     * @throws LifetimeEndException if the lifetime has already ended.
     */
    fun doOnLifetimeEnd(action: () -> Unit)

    companion object {
        // Use where no ending is needed; registrations are ignored.
        val forever: Lifetime get() = ForeverLifetime
    }
}
