/*
 * Defines what a routes sub-screen gets from its host: the Android context, a lifecycle owner, a
 * Lifetime used as the dispose scope, the map setter, the routes view model, and callbacks for the
 * toolbar, alternative routes, external navigation help and moving the map. The observeAt and
 * subscribeFor helpers pass both the lifecycle owner and the dispose scope, so callers give only
 * the source and the action.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.content.Context
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner

import il.co.jaldaza.cemeterynavigation.ui.debugPreferences_mapDebug
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.NavMapSetter
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.subscribe
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable

interface SubScreenContext {
    /**
     * The default getter reads the debug preference on every access rather than keeping a copy.
     */
    val MAP_DEBUG_ENABLE: Boolean get() = debugPreferences_mapDebug

    val context: Context
    val lifecycleOwner: LifecycleOwner
    val disposeScope: Lifetime

    val mapSetter: NavMapSetter
    val mainVM: RoutesUI

    fun setToolbar(title: String)
    fun hideToolbar()

    fun openAlternativeRoutes()
    fun openExternalNavigationExplanation()
    fun moveMapInto(container: FrameLayout)

}

/**
 * Forwards to observe with both lifecycleOwner and disposeScope, so every sub-screen observation
 * is bound to the same pair.
 */
fun <T> SubScreenContext.observeAt(liveData: LiveData<out T>, action: (T) -> Unit) {
    liveData.observe(lifecycleOwner, disposeScope, action)
}

fun <T> SubScreenContext.subscribeFor(observable: Observable<out T>, action: (T) -> Unit) {
    observable.subscribe(lifecycleOwner, disposeScope, action)
}
