package il.co.jaldaza.kmp.reactive

/**
 * Receiver for reactive blocks; each implementation decides whether react subscribes.
 */
interface ReactiveScope {
    /**
     * Subscribes and returns the current value. A [LiveData] subscribed with `react` will re-run
     * the observing reactive block every time the upstream [LiveData.onChange] is notified.
     */
    fun <T> LiveData<T>.react(): T
}
