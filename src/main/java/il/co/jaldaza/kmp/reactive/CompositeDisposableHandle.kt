/*
 * Collects cleanup actions and disposable handles registered during one lifetime and runs them in
 * reverse order when that lifetime ends, after which a fresh lifetime can be handed out.
 * currentLifetime() lazily creates a CurrentLifetime that forwards registrations into the shared
 * list. endCurrentLifetime() snapshots and clears the list, marks that lifetime ended and drops
 * it, so the next currentLifetime() call returns a new one. Registering through an ended lifetime
 * throws.
 */
package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.DisposableHandle

internal class CompositeDisposableHandle : LifetimeCycle {

    /**
     * Created lazily through disposes, so a composite that never registers anything allocates no
     * list. Entries are either () -> Unit actions or DisposableHandle instances.
     */
    private var _disposes: ArrayList<Any>? = null
    private val emptyArray: kotlin.Array<Any> = emptyArray()
    private val disposes: ArrayList<Any> get() = _disposes ?: ArrayList<Any>().also { _disposes = it }

    fun disposeOnDispose(action: () -> Unit) {
        disposes += action
    }

    fun disposeOnDispose(handle: DisposableHandle) {
        disposes += handle
    }

    private fun getActionsAndEnd(): kotlin.Array<Any> {
        val disposes = _disposes
        return if (disposes != null) {
            // The copy is taken before clearing, so the returned actions run from the copy.
            // Anything registered on the composite while they run goes into the emptied list for
            // the next lifetime.
            disposes.toTypedArray().also {
                disposes.clear()
                currentLifetime?.setEnd()
                currentLifetime = null
            }
        } else emptyArray
    }

    fun endCurrentLifetime() {
        getActionsAndEnd().let { disposes ->
            // dispose in reverse order of registration
            for (i in disposes.lastIndex downTo 0) {
                disposeFunctionOrHandle(disposes[i])
            }
        }
    }

    private var currentLifetime: CurrentLifetime? = null
    override fun currentLifetime(): ManualLifetime =
        currentLifetime ?: CurrentLifetime(this).also { currentLifetime = it }

    private class CurrentLifetime(private val composite: CompositeDisposableHandle) : ManualLifetime, DisposableHandle,
        ReachDisposeScope {
        private var lifetimeIsActive = true

        fun setEnd() {
            lifetimeIsActive = false
        }

        override fun disposeOnDispose(handle: DisposableHandle) {
            checkLifetimeIsActive()
            composite.disposeOnDispose(handle)
        }

        override fun doOnLifetimeEnd(action: () -> Unit) {
            checkLifetimeIsActive()
            composite.disposeOnDispose(action)
        }

        private fun checkLifetimeIsActive() {
            if (!lifetimeIsActive) throwLifetimeEndException()
        }

        override fun toString(): String =
            "CurrentLifetime@${hashCode()}(of: $composite, active: $lifetimeIsActive)"

        override fun endLifetime() {
            // Once setEnd has run, ending a stale lifetime again does nothing, instead of ending
            // whichever lifetime the composite now holds.
            if (lifetimeIsActive)
                composite.endCurrentLifetime()
        }

        override fun dispose() = endLifetime()

        override fun asDisposableHandle(): DisposableHandle = this
    }
}
