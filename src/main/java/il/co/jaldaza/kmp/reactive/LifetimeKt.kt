package il.co.jaldaza.kmp.reactive

val fun0NoOp: () -> Unit = {}

/**
 * Throws if this lifetime has already ended.
 */
fun Lifetime.checkLifetimeNotEnd() {
    // Registers a no-op only for the ended check it performs; the action is never meaningful.
    doOnLifetimeEnd(fun0NoOp)
}
