/*
 * Tracks which sources an update pass uses and keeps one delegate registration per distinct
 * source, dropping the ones the latest pass did not retain. A pass runs startUpdate, then retain
 * for each source used, then endUpdate; runUpdate wraps these. Each linked source owns a lifetime
 * cycle: its current lifetime goes to the delegate and is ended on unlink. Calls out of this order
 * fail their check with IllegalStateException.
 */
package il.co.jaldaza.kmp.reactive

internal class ReactiveCalculator(private val delegate: Delegate) {
    private var isUpdating = false
    private val linkers = arrayListOf<Linker>()
    private val sourcesOnUpdate = arrayListOf<Any>()

    interface Delegate {
        /**
         * @param lifetime Should be disposed when the linker is unlinked.
         * @param source any object that the delegate knows how to handle
         */
        fun register(lifetime: Lifetime, source: Any)
    }

    private inner class Linker(
        val source: Any
    ) {
        private val lifetimeCycle = lifetimeCycle()

        fun linkSource() {
            delegate.register(lifetimeCycle.currentLifetime(), source)
        }

        fun unlinkSource() {
            lifetimeCycle.endCurrentLifetime()
        }
    }

    private fun isSourceLinked(source: Any) =
        linkers.any { it.source == source }

    private fun linkSource(source: Any) {
        if (!isSourceLinked(source)) {
            // Sources are deduplicated by equality, so a source retained twice registers only
            // once; the linker is stored before the delegate is called.
            val linker = Linker(source).also { linkers += it }
            linker.linkSource()
        }
    }

    fun sources(): Array<Any> {
        check(!isUpdating) {
            "Cannot get sources while updating."
        }
        return linkers.map { it.source }.toTypedArray()
    }

    fun reset() {
        check(!isUpdating) {
            "Cannot reset while updating."
        }
        linkers.forEach { it.unlinkSource() }
        linkers.clear()
    }

    fun startUpdate() {
        check(!isUpdating) {
            "is already updating"
        }

        isUpdating = true
    }

    fun retain(source: Any) {
        check(isUpdating) {
            "is not updating"
        }

        sourcesOnUpdate += source
        linkSource(source)
    }

    fun endUpdate() {
        check(isUpdating) {
            "is not updating"
        }

        try {
            // Walking backwards keeps removeAt from shifting indexes still to visit; with linkers
            // [A, B, C] and only B retained, C at 2 and then A at 0 are removed.
            for (i in linkers.lastIndex downTo 0) {
                val linker = linkers[i]

                val unLinkSource = !sourcesOnUpdate.contains(linker.source)
                if (unLinkSource) {
                    linker.unlinkSource()
                }

                if (unLinkSource) {
                    linkers.removeAt(i)
                }
            }
        } finally {
            // Done in finally so the next pass starts empty and not updating even if an unlink
            // throws.
            sourcesOnUpdate.clear()
            isUpdating = false
        }
    }

    inline fun <R> runUpdate(action: () -> R): R {
        startUpdate()
        return try {
            action()
        } finally {
            endUpdate()
        }
    }
}
