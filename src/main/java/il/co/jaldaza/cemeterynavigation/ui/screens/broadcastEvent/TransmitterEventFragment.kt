/*
 * Runs the transmitter screen of a broadcast event. It requests the streaming permissions from
 * onCreateExtension, binds the view model's LiveData to buttons, labels, a bottom action bar and
 * the camera surface, and passes user actions back to the view model. An RtmpHelper sits between
 * the two: the view model's shouldBeStreaming sets the helper's stream URL, and the helper's own
 * stream state is mapped back into the view model. While an event update is pending, the action
 * controls are disabled and the screen is dimmed.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.openFragment
import il.co.jaldaza.cemeterynavigation.ui.setKeepScreenOnFlag
import il.co.jaldaza.cemeterynavigation.ui.setTextOrGone
import il.co.jaldaza.cemeterynavigation.ui.subscribe
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.screens.broadcastUpdate.BroadcastEditEventFragment
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.TransmitterEventVM
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.bcClosedMessage
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.bctCameraMessageContent
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.bctCameraMessageTitle
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.bctUpdateFailure
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.bctUpdateLoading
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.bctWaiting
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

class TransmitterEventFragment : BaseFragment(R.layout.broadcast_fragment_event_transmitter) {

    /**
     * Host-side hooks: the factory that builds the view model, closing the screen, and storing the
     * action the host runs when the user asks to close; setupViews hands it vm.closeClicked.
     */
    interface Interactor {
        fun createViewModel(): TransmitterEventVM
        fun doClose()
        fun setCloseAction(action: () -> Unit)
    }

    /**
     * Must be assigned before vm is first read, because the lazy view model is built through it;
     * reading it unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var interactor: Interactor

    /**
     * Built on first access by interactor.createViewModel(), so setupViews is what triggers
     * creation.
     */
    private val vm by lazyViewModel { interactor.createViewModel() }

    override fun onCreateExtension(savedInstanceState: Bundle?) {
        super.onCreateExtension(savedInstanceState)
        // The request runs each time onCreateExtension runs, and its answer arrives in
        // onRequestPermissionsResult.
        requestPermissions()
    }

    private fun requestPermissions() {
        // The request code is what lets onRequestPermissionsResult tell this answer apart from
        // other permission requests.
        requestPermissions(rtmpPermissionSet(), REQUEST_PERMISSION_CODE)
    }


    /**
     * Handles only answers tagged with REQUEST_PERMISSION_CODE and returns early for them; any
     * other request code falls through to super.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        // An empty result array (cancelled request) counts as denied.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            val anyPermissionDenied = grantResults.isEmpty() || grantResults.any {
                it != PackageManager.PERMISSION_GRANTED
            }
            if (anyPermissionDenied) {
                // On any denial a PermissionsDialogFragment is added as a child, and
                // onAttachFragment wires its buttons to retry or close.
                PermissionsDialogFragment().show(childFragmentManager, null)
            } else {
                // Only when every permission is granted is the camera surface notified, so it can
                // react to the new permission state.
                requireView().findViewById<RtmpCameraView>(R.id.bcEvent_transmitter_surface)
                    .notifyPermissionChange()
            }
            return
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun setupViews() {
        val lifecycleOwner = viewLifecycleOwner
        val texts = requireContext().texts()
        // Collected once so the eventUpdateStatus observer can enable or disable all six controls
        // together.
        val actionViews = arrayOf(
            requireView().findViewById<Button>(R.id.bcEvent_transmitter_buttonStart),
            requireView().findViewById<Button>(R.id.bcEvent_transmitter_buttonEnd),
            requireView().findViewById<ImageButton>(R.id.bcEvent_transmitter_cameraFlipButton),
            requireView().findViewById<ImageButton>(R.id.bcEvent_bottom_edit),
            requireView().findViewById<ImageButton>(R.id.bcEvent_bottom_delete),
            requireView().findViewById<ImageView>(R.id.bcEvent_bottom_share)
        )


        // GONE rather than INVISIBLE, so the layout closes up around the hidden start button.
        vm.startBroadcastAvailable.observe(lifecycleOwner) { available ->
            requireView().findViewById<Button>(R.id.bcEvent_transmitter_buttonStart).apply {
                visibility = if (available) View.VISIBLE else View.GONE
            }
        }
        requireView().findViewById<Button>(R.id.bcEvent_transmitter_buttonStart).setOnClickListener {
            vm.startEvent()
        }

        vm.finishEventAvailable.observe(lifecycleOwner) { available ->
            requireView().findViewById<Button>(R.id.bcEvent_transmitter_buttonEnd).apply {
                visibility = if (available) View.VISIBLE else View.GONE
            }
        }
        requireView().findViewById<Button>(R.id.bcEvent_transmitter_buttonEnd).setOnClickListener {
            // Ending the event needs a confirmation; only "yes" calls finishEvent, and "no" just
            // dismisses the dialog.
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.broadcast_et_end_warning)
                .setPositiveButton(R.string.yes) { _, _ -> vm.finishEvent() }
                .setNegativeButton(R.string.no, null)
                .show()
        }

        // Each bottom action is given a lambda while the view model reports it as available, and
        // null otherwise.
        EventBottomComponent(requireView().findViewById(R.id.bcEvent_transmitter_bottomInclude))
            .apply {
                vm.shareActionAvailable.observe(lifecycleOwner) {
                    shareButtonAction =
                        if (it) { { vm.openShare() } } else null
                }

                vm.editActionAvailable.observe(lifecycleOwner) {
                    editButtonAction =
                        if (it) { { openFragment(BroadcastEditEventFragment.create(vm.eventId)) } } else null
                }

                vm.deleteActionAvailable.observe(lifecycleOwner) {
                    deleteButtonAction =
                        if (it) { { openDeleteDialog() } } else null
                }

                vm.eventDetails.observe(lifecycleOwner) {
                    // A null details value is skipped, so whatever was shown before stays on
                    // screen.
                    it?.let { showDetails(it) }
                }
            }

        // Kept in a local so the retry button listener further down can reach the same helper.
        val rtmpHelper = RtmpHelper()
        rtmpHelper.apply {

            vm.shouldBeStreaming.observe(lifecycleOwner) {
                // The helper's stream URL follows whatever shouldBeStreaming emits.
                streamUrl = it
            }



            vm.keepScreenOn.observe(lifecycleOwner) {
                // Keeps the screen on, through the activity window, for as long as the view model
                // asks for it.
                requireActivity().window.setKeepScreenOnFlag(it)
            }

            // The camera surface gets this helper so both act on the same stream.
            requireView().findViewById<RtmpCameraView>(R.id.bcEvent_transmitter_surface)
                .rtmpHelper = this


            // A single animation instance, attached while the live label is visible and removed
            // when it is hidden.
            val blinkingAnimation = liveBlinkingAnimation()

            vm.liveLabelVisible.observe(lifecycleOwner) {
                requireView().findViewById<TextView>(R.id.bcEvent_transmitter_streamingState)
                    .apply {
                        visibility = if (it) View.VISIBLE else View.GONE
                        setAnimation(
                            if (it) blinkingAnimation
                            else null
                        )

                    }
            }

            requireView().findViewById<ImageButton>(R.id.bcEvent_transmitter_cameraFlipButton)
                .setOnClickListener {
                    flipFacing()
                }

            streamingState.observe(lifecycleOwner) {
                // Translates the helper's state into the view model's: Idle becomes null, and
                // Failure keeps its error.
                vm.setStreamingState(when (it) {
                    RtmpHelper.StreamState.Idle -> null
                    RtmpHelper.StreamState.Live -> TransmitterEventVM.StreamingState.Live
                    RtmpHelper.StreamState.Connecting -> TransmitterEventVM.StreamingState.Connecting
                    is RtmpHelper.StreamState.Failure ->
                        TransmitterEventVM.StreamingState.Failure(error = it.error)
                })
            }
        }


        // A Message state replaces the content with the closed-broadcast text. A Viewing state
        // shows the content, and the waiting-time text appears only when eventForWaitingMessage is
        // non-null.
        vm.cameraState.observe(lifecycleOwner) {
            when (it) {
                is TransmitterEventVM.CameraState.Message -> {
                    requireView().findViewById<FetchView>(R.id.bcEvent_transmitter_fetch).showMessage(
                        texts.bcClosedMessage(it.reason)
                    )
                }
                is TransmitterEventVM.CameraState.Viewing -> {

                    requireView().findViewById<TextView>(R.id.bcEvent_transmitter_timeText)
                        .setTextOrGone(
                            it.eventForWaitingMessage?.let { event ->
                                texts.bctWaiting(event)
                            }
                        )

                    requireView().findViewById<FetchView>(R.id.bcEvent_transmitter_fetch).showContent()
                }
            }
        }

        // A null message hides the whole overlay. Otherwise the title is always set, the content
        // goes through setTextOrGone, and the retry button appears only for CameraMessage.Failure.
        vm.cameraMessage.observe(lifecycleOwner) { message ->
            requireView().findViewById<LinearLayout>(R.id.bcEvent_transmitter_streamingMessage)
                .apply {
                    visibility = if (message != null) View.VISIBLE
                    else View.GONE


                    message?.let { nonNullMessage ->
                        requireView()
                            .findViewById<TextView>(R.id.bcEvent_transmitter_streamingMessage_title)
                            .text = texts.bctCameraMessageTitle(nonNullMessage)

                        requireView()
                            .findViewById<TextView>(R.id.bcEvent_transmitter_streamingMessage_content)
                            .setTextOrGone(texts.bctCameraMessageContent(nonNullMessage))

                        requireView()
                            .findViewById<Button>(R.id.bcEvent_transmitter_streamingMessage_retryButton)
                            .visibility = if (nonNullMessage is TransmitterEventVM.CameraMessage.Failure) View.VISIBLE
                        else View.GONE
                    }
                }
        }

        requireView().findViewById<Button>(R.id.bcEvent_transmitter_streamingMessage_retryButton)
            .setOnClickListener {
                // A retry goes straight to the helper, not through the view model.
                rtmpHelper.retryStreaming()
            }

        // Holds the snackbar currently shown across emissions, so each new status dismisses the
        // previous one before a new one replaces it.
        var eventUpdateDialog: Snackbar? = null
        vm.eventUpdateStatus.observe(lifecycleOwner) {
            eventUpdateDialog?.dismiss()
            // Loading and Failure each show a snackbar that stays until replaced. Failure adds a
            // close action that calls cancelEventUpdate, and null leaves no snackbar.
            eventUpdateDialog = when (it) {
                is Loading -> {
                    Snackbar.make(
                        requireView().findViewById<ConstraintLayout>(R.id.bdEvent_transmitter_root),
                        texts.bctUpdateLoading(it.info),
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .apply { show() }
                }
                is Failure -> {
                    Snackbar.make(
                        requireView().findViewById<ConstraintLayout>(R.id.bdEvent_transmitter_root),
                        texts.bctUpdateFailure(it.error),
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .setAction(R.string.close_verb) { vm.cancelEventUpdate() }
                        .apply { show() }
                }
                is Success<*> -> never(it)
                null -> null
            }


            // Controls are enabled only when the status is null. For example, a Loading status
            // disables all six views and lays foreground_dim over the root frame; a later null
            // clears both.
            val idle = it == null
            actionViews.forEach { view ->
                view.isEnabled = idle
            }
            requireView().findViewById<FrameLayout>(R.id.bdEvent_transmitter_rootFrame).foreground =
                if (idle) null else requireContext().getDrawable(R.drawable.foreground_dim)
        }


        // A close request from the host goes to the view model. It may answer through
        // onShouldConfirmCloseLive, which opens the confirmation dialog, or by setting shouldClose
        // to true, which closes through the host.
        interactor.setCloseAction { vm.closeClicked() }
        vm.onShouldConfirmCloseLive.subscribe(lifecycleOwner) {
            openConfirmExitDialog()
        }
        vm.shouldClose.observe(lifecycleOwner) {
            if (it) interactor.doClose()
        }
    }

    private fun openConfirmExitDialog() {
        // Only the confirm button calls confirmCloseLive; rejecting just dismisses the dialog.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.broadcast_et_exit_dialog_message)
            .setPositiveButton(R.string.broadcast_et_exit_dialog_confirm) { _, _ -> vm.confirmCloseLive() }
            .setNegativeButton(R.string.broadcast_et_exit_dialog_reject, null)
            .show()
    }

    private fun openDeleteDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.broadcast_et_delete_dialog_title)
            .setItems(arrayOf(
                getString(R.string.broadcast_et_delete_dialog_option_close),
                getString(R.string.broadcast_et_delete_dialog_option_delete),
                getString(R.string.broadcast_et_delete_dialog_option_regret)
            )) { _, which ->
                when (which) {
                    0 -> {
                        vm.deleteEventConfirmed(false)
                    }
                    1 -> {
                        vm.deleteEventConfirmed(true)
                    }
                }
            }
            .show()
    }

    /**
     * Each time a PermissionsDialogFragment is attached, it gets a fresh interactor. "Try again"
     * repeats the permission request and "close" calls close(); other children go to super.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        if (childFragment is PermissionsDialogFragment) {
            childFragment.interactor = object : PermissionsDialogFragment.Interactor {
                override fun onTryAgainClick() {
                    requestPermissions()
                }

                override fun onCloseClick() {
                    close()
                }

            }
            return
        }

        super.onAttachFragment(childFragment)
    }


    companion object {
        /**
         * Only used to match the permission answer in onRequestPermissionsResult to the request
         * made in requestPermissions.
         */
        private const val REQUEST_PERMISSION_CODE = 3482
    }
}

// The event update status is never expected to report success
private fun never(success: Success<*>): Nothing =
    throw IllegalStateException("Unexpected update status: $success")
