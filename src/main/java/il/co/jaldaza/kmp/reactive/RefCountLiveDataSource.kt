package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

/**
 * Backs a LiveData that is being processed (collected) from the given flow only when an observer is active.
 *
 * This way the flow's work is only executed while the generated live data is active.
 */
internal class RefCountLiveDataSource<T>(private val flow: Flow<T>) : Activable {
    private var isActive: Boolean = false
    var job: Job? = null

    /**
     * The value is null while inactive and before the first item is collected.
     */
    val mutable: Mutable<T?> = MutableLiveDataImpl(
        null,
        activable = this,
        toStringPrefix = "RefCountLiveData",
        onRequestCurrentValue = this::onRequestCurrentValue
    )

    private fun onRequestCurrentValue() {
        // Reading while inactive only warns; the value returned is whatever the mutable holds,
        // null after stop.
        if (!isActive) {
            warnAboutCurrentValueCallWhenNotActive(mutable)
        }
    }

    override fun start() {
        isActive = true
        //The job is assigned on the main thread, the same thread stop() reads it on.
        launchOnMain {
            job = launchOnMain {
                flow.collect {
                    //already running on the main thread
                    mutable.value = it
                }
            }
        }
    }

    override fun stop() {
        isActive = false
        //the job property is accessed on the main thread
        launchOnMain {
            job?.cancel()
            job = null
            // Resets the value so a later start does not expose a stale item from the previous
            // collection.
            mutable.value = null
        }
    }
}
