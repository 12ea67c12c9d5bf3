/*
 * Shows a broadcast receiver screen made of a player view, a bottom details and share bar, and a
 * status overlay. The player view is fed by the view model's player helper. Each player fetch
 * result switches a loading indicator and a streaming error view that offers a retry. The view
 * model's player state chooses a waiting, closed or failure message, or prepares the stream URL,
 * and keeps the screen on only during media. The player helper belongs to the view model, so the
 * fragment only passes on its create, start and stop callbacks.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import android.view.View

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.observeLifetimed
import il.co.jaldaza.cemeterynavigation.ui.setKeepScreenOnFlag
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.ReceiverEventVM
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.ReceiverEventVM.PlayerState
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.bcClosedMessage
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.bcrPlayerFailure
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.bcrWaitingLive2
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import kotlinx.android.synthetic.main.broadcast_fragment_event_receiver.bcEvent_bottomInclude as bottomInclude
import kotlinx.android.synthetic.main.broadcast_fragment_event_receiver.bcEvent_receiver_player as playerView
import kotlinx.android.synthetic.main.broadcast_fragment_event_receiver.bcEvent_receiver_playerFetchForLoading as playerFetchForLoading
import kotlinx.android.synthetic.main.broadcast_fragment_event_receiver.bcEvent_receiver_playerFetchForStreaming as playerFetchForStreaming
import kotlinx.android.synthetic.main.broadcast_fragment_event_receiver.bcEvent_receiver_playerFetchMain as playerFetchMain
import kotlinx.android.synthetic.main.broadcast_fragment_event_receiver.bcEvent_receiver_player_liveText as playerLiveText
import kotlinx.android.synthetic.main.broadcast_fragment_event_receiver.bcEvent_receiver_player_text as playerText

class ReceiverEventFragment : BaseFragment(R.layout.broadcast_fragment_event_receiver) {

    interface Interactor {
        fun createViewModel(): ReceiverEventVM
    }

    /**
     * Must be assigned before vm is first read, because the lazy factory below calls it and
     * reading an unset lateinit throws.
     */
    lateinit var interactor: Interactor

    internal val vm by lazyViewModel { interactor.createViewModel() }
    /**
     * A getter rather than a stored field, so each read goes through vm and the helper's lifetime
     * follows the view model, not this fragment's view.
     */
    private val playerHelper get() = vm.playerHelper

    override fun onFirstCreate() {
        playerHelper.onFirstCreate()
    }

    override fun setupViews() {
        val texts = requireContext().texts()

        playerView.let { playerView ->
            playerHelper.attachPlayer(playerView)

            // The loading indicator shows until the first fetch value arrives, and playerText
            // starts GONE, so the text assignment at the end of the observer is skipped.
            playerFetchForLoading.showLoading()
            playerText.visibility = View.GONE

            playerHelper.fetch.observe(viewLifecycleOwner) { fetch ->
                when (fetch) {
                    is Loading -> {
                        playerFetchForLoading.visibility = View.VISIBLE
                        playerFetchForStreaming.showContent()
                    }
                    is Success -> {
                        playerFetchForLoading.visibility = View.GONE
                        playerFetchForStreaming.showContent()
                    }
                    is Failure -> {
                        playerFetchForLoading.visibility = View.GONE
                        playerFetchForStreaming.showError(fetch.error)
                    }
                }

                // The live badge shows only when the fetch succeeded and the result is both live
                // and set to play when ready; a successful but paused live result hides it.
                playerLiveText.visibility = if (fetch is Success && fetch.result.live && fetch.result.playWhenReady) View.VISIBLE else View.GONE
                if (playerText.visibility == View.VISIBLE)
                    playerText.text = "$fetch"
            }

            // The error button of the streaming view hands the retry to the player helper.
            playerFetchForStreaming.setOnErrorButtonClick {
                playerHelper.retry()
            }
        }

        bottomInclude.let { bottomInclude ->
            val bottomComponent = EventBottomComponent(bottomInclude)

            vm.shareIsVisible.observe(viewLifecycleOwner) { shareIsVisible ->
                bottomComponent.shareButtonAction = if (shareIsVisible) ({ vm.openShare() }) else null
            }

            vm.eventDetails.observe(viewLifecycleOwner) { details ->
                if (details != null)
                    bottomComponent.showDetails(details)
            }
        }

        // The Waiting branch observes its texts with the per-emission lifetime passed here rather
        // than viewLifecycleOwner, so that inner subscription is bound to this callback's
        // lifetime.
        vm.playerState.observeLifetimed(viewLifecycleOwner) { playerState, observeLifetime ->
            playerFetchMain.let { playerErrorFetch ->
                when (playerState) {
                    is PlayerState.Waiting -> {
                        texts.bcrWaitingLive2(playerState.event).observe(observeLifetime) { (title, message) ->
                            playerErrorFetch.showMessage(title, message)
                        }
                    }

                    is PlayerState.Closed -> {
                        playerErrorFetch.showMessage(texts.bcClosedMessage(playerState))
                    }

                    is PlayerState.Media -> {
                        playerErrorFetch.showContent()
                        // Only the Media state starts the player, using the state's broadcast URL.
                        playerHelper.prepare(playerState.broadcastUrl)
                    }

                    is PlayerState.Failure -> {
                        playerErrorFetch.showMessage(texts.bcrPlayerFailure(playerState))
                    }

                    // A null state leaves the overlay unchanged, but the keep-screen-on flag below
                    // is still cleared.
                    null -> {
                    }
                }
            }


            // Only Media keeps the screen on; every other state, including null, clears the flag.
            val mediaState = playerState is PlayerState.Media
            requireActivity().window.setKeepScreenOnFlag(mediaState)
        }
    }

    override fun onStart() {
        super.onStart()
        // The helper starts after the fragment's own start.
        playerHelper.onStart()
    }

    override fun onStop() {
        // The helper stops before super.onStop, the reverse of the order in onStart.
        playerHelper.onStop()
        super.onStop()
    }
}
