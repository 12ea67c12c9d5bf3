package il.co.jaldaza.cemeterynavigation.ui.screens

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.getValue
import il.co.jaldaza.kmp.reactive.launchedRetryable
import il.co.jaldaza.kmp.reactive.setValue
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.fetch.Try
import il.co.jaldaza.mobile.utils.fetch.newFailureOrThrowUI

/**
 * A [FullScreenDialogFragment] that performs the asynchronous [load] on creation, and dismisses
 * itself once the load has ended with a [Try].
 */
abstract class LoadFragment<T : Any> : FullScreenDialogFragment() {

    /**
     * An inner [BaseViewModel] that performs the given action and drives the related full screen
     * dialog.
     */
    class VM<T> : BaseViewModel() {

        /**
         * Assigned in init before the refresh starts the block that calls it; running the block
         * earlier would read it uninitialized.
         */
        private lateinit var action: suspend () -> T

        private val initRefreshable: Refreshable<Unit> = launchedRetryable {

            // Start loading:
            initialized = Loading()

            // Notify post completion:
            initialized = try {
                // Only Success or a failure from newFailureOrThrowUI ends a load; both are Try,
                // which is what the fragment waits for to dismiss.
                Success(action())
            } catch (e: Throwable) {
                newFailureOrThrowUI(e)
            }
        }

        /**
         * A "live" indication that the initialization is done.
         */
        val initializedLive: LiveData<Fetch<T>> = MutableLiveData<Fetch<T>>(Loading())

        /**
         * Delegates to initializedLive, so every assignment here is what observers receive; the
         * cast holds because the field is built as a MutableLiveData.
         */
        private var initialized: Fetch<T> by initializedLive as Mutable<Fetch<T>>

        /**
         * Set the given [action] and start performing it.
         */
        fun init(action: suspend () -> T) {
            this.action = action
            // Each call replaces the action and reruns the retryable block, so a second init
            // reloads and observers see Loading again before the new result.
            initRefreshable.refresh()
        }
    }

    /**
     * Star-projected because the view model is resolved without knowing T; the cast below restores
     * it.
     */
    private val _vm: VM<*> by lazyViewModel(VM::class.java)

    @Suppress("UNCHECKED_CAST")
    private val vm: VM<T>
        get() = _vm as VM<T>

    /**
     * A callback that is called with every [Fetch] of the load.
     */
    private var onFetch: ((Fetch<T>) -> Unit)? = null

    /**
     * A callback that is called when the load is ended, with its [Try] (success or failure).
     */
    var onEnd: (Try<T>) -> Unit
        get() = onFetch ?: { }
        set(action) {
            // Loading fetches are filtered out here, so onEnd runs only for a finished Try and
            // never for Loading.
            onFetch = { if (it is Try) action(it) }
        }

    /**
     * Loading starts on every onCreate, including after recreation, since init reruns the action
     * each time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Trigger the initialization process:
        vm.init { load() }

        // Observe when initialization is complete:
        vm.initializedLive.observe(this as LifecycleOwner) { fetch: Fetch<T> ->

            // The initialization is done, dismiss:
            if (fetch is Try) dismiss()

            // Tell anyone:
            onFetch?.invoke(fetch)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The actual process which is performed to get or create the desired [T].
     */
    protected abstract suspend fun load(): T
}
