package il.co.jaldaza.cemeterynavigation.ui.screenstasks

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.signinStatus.SigningStatusDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Try

/** Add a profile menu item to this toolbar that opens the [SigningStatusDialogFragment]. */
fun Toolbar.addProfileMenuItem(fragmentManager: FragmentManager) {
    menu.add(R.string.tasks_toolbar_profile).apply {
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setIcon(R.drawable.ic_account_circle_black_24dp)
        // Returning true marks the click as handled.
        setOnMenuItemClickListener {
            SigningStatusDialogFragment().show(fragmentManager, null)
            return@setOnMenuItemClickListener true
        }
    }
}

/**
 * Showing the [fetch] content based on its [Loading] state.
 *
 * While loading, if [contentView] is the displayed child of this fetch view, the swipe indicator
 * is shown instead of the loading screen.
 */
fun <T> FetchView.showLoadingWithSwipe(
    swipeView: SwipeRefreshLayout,
    fetch: Fetch<T>,
    contentView: View? = null
): Try<T>? {
    // Any finished result ends a swipe refresh, so the indicator never stays spinning once data or
    // an error arrives.
    if (fetch !is Loading) swipeView.isRefreshing = false
    return when (fetch) {
        is Try<T> -> fetch
        is Loading -> {
            // A refresh already in progress keeps its indicator; the loading screen is not shown
            // over it.
            if (!swipeView.isRefreshing) {
                // Swipe is used only when the content is the visible child; otherwise a null or
                // hidden content view falls back to the full loading screen.
                val contentIsTop =
                    contentView != null && getChildAt(displayedChild) == contentView
                if (contentIsTop) swipeView.isRefreshing = true
                else showLoading()
            }
            // Null tells the caller there is nothing to display yet.
            null
        }
    }
}
