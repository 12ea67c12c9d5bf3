/*
 * Ties reactive Observable and LiveData subscriptions to an Android LifecycleOwner. Each helper
 * registers a LifecycleObserver that subscribes on ON_START under the cycle's current lifetime and
 * ends that lifetime on ON_STOP, so every start–stop span gets its own subscription. The LiveData
 * variant also remembers the last value it delivered and passes it back on each restart. The
 * Fragment overloads are deprecated at ERROR level and throw, which steers callers to
 * viewLifecycleOwner. The remaining helpers bind Retryable fetch state to a FetchView, show
 * filtered lists, reach AppContext through inject, convert AppURL, and toggle keep-screen-on.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.content.Context
import android.net.Uri
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.ui.patterns.FilterListRetriable
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.lifetimeCycle
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.lifetimeAction
import il.co.jaldaza.kmp.reactive.observe
import il.co.jaldaza.mobile.utils.Option
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.views.FetchViewInterface
import il.co.jaldaza.mobile.utils.views.showItem
import il.co.jaldaza.navigation.data.AppURL
import java.net.URL

fun <T> Observable<out T>.subscribe(owner: LifecycleOwner, lifetime: Lifetime = Lifetime.forever, action: (T) -> Unit) {
	object : LifecycleObserver {
		val cycle = lifetimeCycle()
		
		init {
			// addObserver dispatches the events the owner has already passed, so an owner that is
			// already started triggers start right away.
			owner.lifecycle.addObserver(this)
			// When the caller's lifetime ends, dispose detaches the observer and ends the current
			// subscription.
			lifetime.doOnLifetimeEnd { dispose() }
		}
		
		@OnLifecycleEvent(Lifecycle.Event.ON_START)
		fun start() {
			// start subscribes under the lifetime the cycle holds now, and stop ends that same
			// lifetime.
			subscribe(cycle.currentLifetime(), action)
		}
		
		@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
		fun stop() {
			cycle.currentLifetime().endLifetime()
		}
		
		fun dispose() {
			owner.lifecycle.removeObserver(this)
			// removeObserver dispatches no ON_STOP, so stop is called directly to end a
			// subscription that is still open.
			stop()
		}
	}
}

fun <T> LiveData<out T>.observe(owner: LifecycleOwner, lifetime: Lifetime = Lifetime.forever, action: (T) -> Unit) {
	object : LifecycleObserver {
		val cycle = lifetimeCycle()
		// value last handed to action, passed along on every restart
		private var lastValue = Option.empty<T>()
		/**
		 * The reference is bound once, so each start passes the same callback.
		 */
		private val notifyValueAction = this::notifyValue
		
		init {
			owner.lifecycle.addObserver(this)
			lifetime.doOnLifetimeEnd { dispose() }
		}
		
		@OnLifecycleEvent(Lifecycle.Event.ON_START)
		fun start() {
			// lastValue begins empty, so the first start passes Option.empty. After value V has
			// reached action, later starts pass Option.of(V).
			observe(cycle.currentLifetime(), notifyValueAction, lastValue)
		}
		
		@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
		fun stop() {
			cycle.currentLifetime().endLifetime()
		}
		
		private fun notifyValue(value: T) {
			lastValue = Option.of(value)
			action(value)
		}

		fun dispose() {
			owner.lifecycle.removeObserver(this)
			stop()
		}
	}
}

/**
 * The callback gets a Lifetime with each value. There is no lifetime parameter or dispose, and the
 * observer is added after the object is built.
 */
fun <T> LiveData<out T>.observeLifetimed(owner: LifecycleOwner, action: (T, Lifetime) -> Unit) {
	val lifecycleObserver = object : LifecycleObserver {
		val cycle = lifetimeCycle()
		private var lastValue = Option.empty<T>()
		private val notifyValueAction = this::notifyValue
		
		@OnLifecycleEvent(Lifecycle.Event.ON_START)
		fun start() {
			observe(cycle.currentLifetime(), lifetimeAction(cycle.currentLifetime(), notifyValueAction), lastValue)
		}
		
		@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
		fun stop() {
			cycle.currentLifetime().endLifetime()
		}
		
		private fun notifyValue(value: T, lifetime: Lifetime) {
			action(value, lifetime)
		}
	}
	owner.lifecycle.addObserver(lifecycleObserver)
}

/**
 * These overloads exist only to reject their arguments. ERROR level fails compilation at call
 * sites, and the body throws if one is reached anyway.
 */
@Deprecated("Don't use the fragment's lifecycle!", ReplaceWith("this.subscribe(viewLifecycleOwner, action)"), DeprecationLevel.ERROR)
fun <T> Observable<out T>.subscribe(owner: Fragment, action: (T) -> Unit) {
	throwDontUseFragment()
}

@Deprecated("Don't use the fragment's lifecycle!", ReplaceWith("this.observe(viewLifecycleOwner, action)"), DeprecationLevel.ERROR)
fun <T> LiveData<out T>.observe(owner: Fragment, action: (T) -> Unit) {
	throwDontUseFragment()
}

@Deprecated("Don't use the fragment's lifecycle!", ReplaceWith("this.observeLifetimed(viewLifecycleOwner, action)"), DeprecationLevel.ERROR)
fun <T> Observable<out T>.observeLifetimed(owner: LifecycleOwner, action: (T, Lifetime) -> Unit) {
	throwDontUseFragment()
}

/**
 * The return type Nothing lets the rejecting bodies type-check without returning a value.
 */
private fun throwDontUseFragment() : Nothing = throw Error("Don't use the fragment's lifecycle!")

/**
 * The error button calls retry, and each state observed through owner is passed to show, which
 * calls showItem by default.
 */
fun <T> Retryable<out T>.bind(owner: LifecycleOwner, view: FetchView, show: (FetchView, Fetch<T>) -> Unit = { v, f -> v.showItem(f) }) {
	view.setOnErrorButtonClick { retry() }
	state.observe(owner) {
		show(view, it)
	}
}

fun <T : Any> FetchViewInterface.showFilterListFetch(listFetch: Fetch<out FilterListRetriable.FilterList<T>>, adapter: ItemAdapter<T>) {
	val result = listFetch.result
	when {
		// An original list with 5 items filtered down to 0 still goes to showItem, so the adapter
		// gets an empty list. Only an original list that is itself empty shows the empty message.
		result != null && result.originalListIsEmpty -> showEmptyMessage()
		else -> showItem(listFetch) { adapter.list = it.filtered }
	}
}

/**
 * Both helpers resolve the AppContext registered under its key through inject.
 */
fun Context.texts() = NavigationTexts(inject(AppContext))

fun Context.appContext(): AppContext = inject(AppContext)

/**
 * toURL throws MalformedURLException if java.net.URL rejects the string form.
 */
fun AppURL.toURL() = URL(toString())
fun AppURL.toUri(): Uri = Uri.parse(toString())

fun Window.setKeepScreenOnFlag(enabled: Boolean) = if (enabled) addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

val debugPreferences_mapDebug = false
