/*
 * Exposes the topmost visible fragment, both as a one-time read and as LiveData refreshed on back
 * stack changes.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.refCountLiveData

val FragmentManager.topFragment: Fragment?
    get() = fragments.lastOrNull { it.isVisible }

/**
 * Each read builds a new LiveData that starts at null. Its listener is added in onActive and
 * removed in onInactive.
 */
val FragmentManager.topFragmentLive: LiveData<Fragment?>
    get() = refCountLiveData(
        null as Fragment?,
        onActive = { next ->
            val listener = FragmentManager.OnBackStackChangedListener {
                next(topFragment)
            }
            addOnBackStackChangedListener(listener)
            listener
        },
        onInactive = {
            removeOnBackStackChangedListener(this)
        }
    )
