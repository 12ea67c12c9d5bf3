/*
 * Fills one event list item with a title, subtitle, image, click handlers and a live time message.
 * show and showPreview write the event's date, status and transmitter flag into one shared
 * observable field. startOnce subscribes to that field through switchMap, so each new value
 * replaces the earlier source of the time text. The time line only updates after startOnce has
 * been called with a lifecycle owner. Until then, later show calls only change the stored value.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventDetailsLike
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventSummary
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventStatus
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.setTextOrGone
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.views.CategorizeImageView
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.bcListitemWaitingLive
import il.co.jaldaza.cemeterynavigation.ui.vm.main.eventDeceasedTitle
import il.co.jaldaza.cemeterynavigation.ui.vm.main.eventMainTitle
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.orConst
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.kmp.time.Instant

class EventComponent(private val rootView: View) {
    companion object: ViewComponentCreator<EventComponent> by layoutComponentCreator(R.layout.listitem_event, ::EventComponent)

    /**
     * Guards startOnce, so repeated calls never add a second observer.
     */
    private var started = false
    private val view_title = rootView.findViewById<TextView>(R.id.eventListitem_title)
    private val view_subtitle = rootView.findViewById<TextView>(R.id.eventListitem_subtitle)
    private val view_time = rootView.findViewById<TextView>(R.id.eventListitem_time)
    private val view_image = rootView.findViewById<CategorizeImageView>(R.id.eventListitem_image)
    private val background_view = rootView.findViewById<ConstraintLayout>(R.id.eventListitem_subContainer)
    private val texts: NavigationTexts = rootView.context.texts()
    /**
     * Holds the latest date, status and flag to describe. Null gives no time text.
     */
    private val timeMessageData = MutableLiveData<EventComponent.TimeMessageData?>(null)

    fun show(
        event: BroadcastEventSummary,
        onClick: (() -> Unit)? = null,
        onLongClock: (() -> Unit)? = null,
        nothing: Nothing? = null
    ) {
        // showPreview first draws the default category icon. The next line then swaps in the event
        // image when imageUrl is not null.
        showPreview(event, event.status, event.userOwned)
        showBroadcastEventImage(view_image, event.imageUrl)

        // A null callback sets a null listener, which replaces any listener left from an earlier
        // show call on this view.
        rootView.setOnClickListener(onClick?.let { click -> View.OnClickListener { click() } })
        // The long-click listener returns true, so Android treats the long press as handled.
        rootView.setOnLongClickListener(onLongClock?.let { longClick ->
            View.OnLongClickListener { longClick(); true }
        })
    }

    fun showPreview(
        details: BroadcastEventDetailsLike,
        status: EventStatus? = null,
        isTransmitter: Boolean = false
    ) {
        view_title.setTextOrGone(texts.eventMainTitle(details))
        view_subtitle.setTextOrGone(texts.eventDeceasedTitle(details))

        showBroadcastEventImage(view_image, null)
        // A missing status defaults to Waiting, so a preview without a status still gets a time
        // message computed from its date.
        timeMessageData.value = TimeMessageData(details.date, status ?: EventStatus.Waiting, isTransmitter)
    }

    fun startOnce(owner: LifecycleOwner) {
        if (started) return
        started = true

        // switchMap drops the previous text source each time timeMessageData changes. Null data
        // maps to a constant null, so setTextOrGone receives a null message.
        timeMessageData.switchMap { data ->
            data?.let { texts.bcListitemWaitingLive(it.instant, it.status, it.isTransmitter) }.orConst(
                null
            )
        }.observe(owner) { msg ->
            view_time.setTextOrGone(msg?.message)
            // Active messages are shown in red. Anything else, including no message, is shown in
            // black.
            view_time.setTextColor(if (msg?.isActive == true) Color.RED else Color.BLACK)
        }
    }

    private data class TimeMessageData(
        val instant: Instant?,
        val status: EventStatus,
        val isTransmitter: Boolean
    )

}
