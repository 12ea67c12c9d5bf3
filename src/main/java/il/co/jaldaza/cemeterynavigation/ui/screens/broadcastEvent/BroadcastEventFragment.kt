/*
 * Hosts one broadcast event screen and swaps in a receiver or transmitter child fragment once the
 * event type is known. The id and optional type are stored through argument delegates by create,
 * then read lazily to build BroadcastEventVM. Loading-state updates drive a fetch view, and each
 * successful type shows the matching child in bcEvent_container. Attached children get interactors
 * that hand out view models from vm. A transmitter child can also register a close action, which
 * both the back press and the toolbar arrow run before falling back to close().
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import androidx.fragment.app.Fragment
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventType
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.activities.BackPressHandler
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.BroadcastEventVM
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.views.showItem
import kotlinx.android.synthetic.main.broadcast_fragment_event.*

class BroadcastEventFragment : BaseFragment(R.layout.broadcast_fragment_event), BackPressHandler {
    // Required argument; the nullable type string is optional.
    private var eventIdString: String by argumentProperty()
    // Null means no type was given; otherwise it must be an exact EventType name, because
    // EventType.valueOf throws on anything else.
    private var eventTypeString: String? by argumentProperty()
    private val vm by lazyViewModel {
        BroadcastEventVM(
            eventId = EventId(eventIdString),
            eventType = eventTypeString?.let { EventType.valueOf(it) }
        )
    }

    override fun setupViews() {
        // A Success whose result is null means the event does not exist, so a message is shown
        // instead of a child screen.
        vm.loadingState.observe(viewLifecycleOwner) { fetch ->
            if (fetch is Success && fetch.result == null)
                bcEvent_fetch.showMessage(getString(R.string.broadcast_ev_not_found))
            else bcEvent_fetch.showItem(fetch) { eventType ->
                eventType?.let { showEventType(it) }
            }
        }
        // The error button only asks vm to retry; the new outcome comes back through the observer
        // above.
        bcEvent_fetch.setOnErrorButtonClick { vm.retryLoading() }
        bcEvent_toolbar.setNavigationOnClickListener { doCloseActionOrClose() }
    }

    // Replacing is skipped when the child already has the same exact class, so repeated emissions
    // of one type do not recreate the child and drop its state.
    internal fun showEventType(eventType: EventType) {
        val fragmentClass = fragmentClassOf(eventType)
        val currentFragment = childFragmentManager.findFragmentById(R.id.bcEvent_container)
        if (currentFragment != null && currentFragment.javaClass == fragmentClass) return
        childFragmentManager.beginTransaction()
            .replace(R.id.bcEvent_container, fragmentClass, null)
            .commit()
    }

    private fun fragmentClassOf(eventType: EventType): Class<out Fragment> = when (eventType) {
        EventType.Receiver -> ReceiverEventFragment::class.java
        EventType.Transmitter -> TransmitterEventFragment::class.java
    }

    // Interactors are assigned as each child attaches, before it can ask for its view model.
    override fun onAttachFragment(childFragment: Fragment) {
        when (childFragment) {
            is TransmitterEventFragment -> {
                childFragment.interactor = object : TransmitterEventFragment.Interactor {
                    override fun createViewModel() = vm.transmitterEventVM
                    // The transmitter's action replaces any earlier one and is run instead of
                    // close() until a receiver child attaches.
                    override fun setCloseAction(action: () -> Unit) {
                        closeAction = action
                    }

                    override fun doClose() {
                        close()
                    }
                }
            }
            is ReceiverEventFragment -> {
                childFragment.interactor = object : ReceiverEventFragment.Interactor {
                    override fun createViewModel() = vm.receiverEventVM
                }
                // A receiver child clears any action left by an earlier transmitter, so back
                // closes this screen directly.
                closeAction = null
            }
            else -> super.onAttachFragment(childFragment)
        }
    }

    private var closeAction: (() -> Unit)? = null

    override fun onBackPressed() {
        doCloseActionOrClose()
    }

    // Copying the property into a local val lets the null check smart-cast it before the call.
    private fun doCloseActionOrClose() {
        val action = closeAction
        if (action == null) close()
        else action()
    }

    companion object {
        /**
         * For example, create(id, EventType.Receiver) stores "Receiver", which valueOf turns back
         * into EventType.Receiver when vm is built.
         */
        fun create(eventId: EventId, eventType: EventType? = null) = BroadcastEventFragment().apply {
            this.eventIdString = eventId.idString
            this.eventTypeString = eventType?.name
        }
    }
}
