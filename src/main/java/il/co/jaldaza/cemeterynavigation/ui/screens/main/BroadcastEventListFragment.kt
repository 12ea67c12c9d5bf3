/*
 * Shows the broadcast event list. Events from the view model are regrouped into owned events and
 * other events, each group with its own title row. They are shown through an adapter that can
 * render both events and plain text rows, with filtering and swipe to refresh. Tapping an event
 * opens it, and owned events also get a two-option menu. The create button opens the creation
 * screen only on devices with both a camera and a microphone.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.core.view.isVisible
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventSummary
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventType
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.openFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.broadcastCreate.BroadcastCreateEventFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent.BroadcastEventFragment
import il.co.jaldaza.cemeterynavigation.ui.vm.main.BroadcastEventsListVM
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.CreatorChooserBuilder
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.itemDiffCallback
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator
import kotlinx.android.synthetic.main.broadcast_fragment_eventlist.*

class BroadcastEventListFragment : BaseFragment(R.layout.broadcast_fragment_eventlist) {

    private val eventsVM by lazyViewModel { BroadcastEventsListVM() }

    override fun setupViews() {
        val owner = viewLifecycleOwner
        bcEventList_create.setOnClickListener { handleCreateButtonClick() }
        // Visibility of the create button follows the view model for as long as the view's
        // lifecycle lasts.
        eventsVM.createEventVisible.observe(owner) {
            bcEventList_create.isVisible = it
        }
        // List items are either events (keyed by id) or section titles (keyed by text)
        val adapter =
            CreatorChooserBuilder.buildAdapter(itemDiffCallback({
                // Every item that is not an event is cast to String, so the list may hold only
                // events and title strings; any other type would throw ClassCastException.
                when (it) {
                    is BroadcastEventSummary -> it.id
                    else -> it as String
                }
            })) {
                // Safe casts make each creator's selector give null for items of the other kind.
                chooseTransform(EventComponent, {
                    it as? BroadcastEventSummary
                }) { item ->
                    startOnce(owner)
                    // The menu callback is null for events the user doesn't own, so only owned
                    // events get the menu action.
                    show(item, { openEvent(item.id) },
                        if (item.userOwned) {
                            { openEventMenu(item) }
                        } else null)
                }

                chooseTransform(layoutComponentCreator(android.R.layout.simple_list_item_1), { it as? String }) { item ->
                    (this as TextView).text = item
                }
            }
        // Rather than showing the fetched list as it is, the callback replaces the adapter's list
        // with the version that carries title rows.
        FilterComponent(
            bcEventList_listFetch,
            bcEventList_list,
            bcEventList_listFilterText
        ).bind(owner, eventsVM.events, adapter) { list ->
            adapter.list = toListWithTitles(list)
        }
        bcEventList_swipe.setOnRefreshListener {
            eventsVM.forceRefreshEvents()
            // The refresh spinner is cleared right away instead of waiting for the refresh to
            // finish.
            bcEventList_swipe.isRefreshing = false
        }
    }

    private fun handleCreateButtonClick() {
        val packageManager = requireContext().packageManager
        // Both features must be present. If either is missing, a dialog explains that creating
        // events is not supported.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
            && packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
        ) openCreateScreen()
        else showCreateNotSupported()
    }

    private fun showCreateNotSupported() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.broadcast_list_create_not_supported_message)
            .setPositiveButton(R.string.close_verb, null)
            .show()
    }

    private fun openCreateScreen() {
        openFragment(BroadcastCreateEventFragment.create())
    }

    private fun openEventMenu(event: BroadcastEventSummary) {
        AlertDialog.Builder(requireContext())
            .setItems(
                arrayOf(
                    "פתח אירוע",
                    "פתח אירוע כצופה"
                )
            ) { _, which ->
                when (which) {
                    // Index 0 opens the event with the default type. Index 1 opens it as
                    // EventType.Receiver.
                    0 -> openEvent(event.id)
                    1 -> openEvent(event.id, EventType.Receiver)
                }
            }
            .show()
    }

    // Keeps the original order within each group, with owned events first.
    private fun toListWithTitles(list: List<BroadcastEventSummary>): List<Any> {
        val createdEvents = list.filter { it.userOwned }
        val otherEvents = list.filterNot { it.userOwned }
        // Two extra slots allow for the two possible title rows. For example, 2 owned and 3 other
        // events give owned title, 2 events, others title, 3 events: 7 items, which is 5 + 2.
        val result = ArrayList<Any>(list.size + 2)
        if (createdEvents.isNotEmpty()) result += getString(R.string.broadcast_list_title_owned)
        result.addAll(createdEvents)
        // The second title appears only when both groups have events. If nobody owns an event, the
        // list has no title at all. If every event is owned, only the owned title appears.
        if (createdEvents.isNotEmpty() && otherEvents.isNotEmpty()) result += getString(R.string.broadcast_list_title_others)
        result.addAll(otherEvents)
        return result
    }

    private fun openEvent(id: EventId, type: EventType? = null) {
        openFragment(BroadcastEventFragment.create(id, type))
    }
}
