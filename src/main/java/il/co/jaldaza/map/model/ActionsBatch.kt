package il.co.jaldaza.map.model

// Collects actions from any thread and runs them all on the next execute() call.
internal class ActionsBatch() {

    private val events = GrowingArrayList<() -> Unit>()
    private val readEvents = GrowingArrayList<() -> Unit>()
    /**
     * Both batch() and execute() lock on this list, so swapping it would break mutual exclusion.
     */
    private val lock = events

    fun batch(action: () -> Unit) {
        synchronized(lock) { events += action }
    }

    fun execute() {
        synchronized(lock) {
            readEvents.setBy(events)
            events.clear()
        }

        // Actions run outside the lock, so an action may call batch() again; that one runs on the
        // following execute().
        readEvents.forEachClearing { it() }
    }
}
