/*
 * Binds the bottom bar of an event screen: a title, a subtitle and optional edit, share and delete
 * buttons found under the given root view. showDetails fills both texts from event details through
 * NavigationTexts helpers. Each button is shown only while an action is assigned to it. Setting an
 * action to null hides that button and removes its click listener, while a non-null action makes
 * it visible and runs on click. The init block starts all three buttons hidden.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventDetailsLike
import il.co.jaldaza.cemeterynavigation.ui.setTextOrGone
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.main.eventDeceasedTitle
import il.co.jaldaza.cemeterynavigation.ui.vm.main.eventMainTitle
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts

class EventBottomComponent(rootView: View) {
    private val bcEvent_bottom_title = rootView.findViewById<TextView>(R.id.bcEvent_bottom_title)
    private val bcEvent_bottom_subtitle =
        rootView.findViewById<TextView>(R.id.bcEvent_bottom_subtitle)
    private val bcEvent_bottom_edit = rootView.findViewById<ImageButton>(R.id.bcEvent_bottom_edit)
    private val bcEvent_bottom_share = rootView.findViewById<ImageView>(R.id.bcEvent_bottom_share)
    private val bcEvent_bottom_delete =
        rootView.findViewById<ImageButton>(R.id.bcEvent_bottom_delete)
    /**
     * Texts come from the root view's context once, at construction.
     */
    private val texts: NavigationTexts = rootView.context.texts()

    /**
     * Each line goes through setTextOrGone, so an empty title or subtitle can hide its view.
     */
    fun showDetails(details: BroadcastEventDetailsLike) {
        bcEvent_bottom_title.setTextOrGone(texts.eventMainTitle(details))
        bcEvent_bottom_subtitle.setTextOrGone(texts.eventDeceasedTitle(details))
    }

    /**
     * The setter keeps visibility and the listener in step with the value, e.g. assigning {
     * delete() } shows the button and each click calls delete().
     */
    var deleteButtonAction: (() -> Unit)? = null
        set(value) {
            field = value
            bcEvent_bottom_delete.visibility =
                if (value == null) View.GONE else View.VISIBLE
            bcEvent_bottom_delete.setOnClickListener(value?.let { action -> View.OnClickListener { action() } })
        }

    var editButtonAction: (() -> Unit)? = null
        set(value) {
            field = value
            bcEvent_bottom_edit.visibility =
                if (value == null) View.GONE else View.VISIBLE
            bcEvent_bottom_edit.setOnClickListener(value?.let { action -> View.OnClickListener { action() } })
        }
    var shareButtonAction: (() -> Unit)? = null
        set(value) {
            field = value
            bcEvent_bottom_share.visibility =
                if (value == null) View.GONE else View.VISIBLE
            bcEvent_bottom_share.setOnClickListener(value?.let { action -> View.OnClickListener { action() } })
        }

    /**
     * Property initializers bypass custom setters, so these assignments are what actually hide the
     * buttons; they run after the view fields above are set.
     */
    init {
        deleteButtonAction = null
        editButtonAction = null
        shareButtonAction = null
    }
}
