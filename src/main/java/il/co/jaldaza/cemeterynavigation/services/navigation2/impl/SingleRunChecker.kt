/*
 * Guards a block against overlapping runs: entering it again before it finishes throws
 * IllegalStateException with the checker's name.
 */
package il.co.jaldaza.cemeterynavigation.services.navigation2.impl

class SingleRunChecker constructor(private val name: String? = null) {

    private var lock = false

    inline fun <T> checkSingleRun(action: () -> T): T {
        // lock runs before try, so a rejected entry leaves the running call's flag untouched.
        lock()
        try {
            return action()
        } finally {
            release()
        }
    }

    @PublishedApi
    internal fun release() {
        lock = false
    }

    @PublishedApi
    internal fun lock() {
        if (lock) {
            throw IllegalStateException("checkSingleRun failed on $name.")
        }
        lock = true
    }
}
