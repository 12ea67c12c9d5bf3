/*
 * Builds a two-button AlertDialog whose title and message come from the app's texts and whose
 * buttons forward to the interactor.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.texts
import strings.MsgIds

/**
 * Tells that broadcasting needs the camera and microphone permissions; the user either asks for
 * them again or closes the screen. Cancelling is off, so one of the two is always chosen.
 */
class PermissionsDialogFragment : DialogFragment() {
    interface Interactor {
        fun onTryAgainClick()
        fun onCloseClick()
    }

    /**
     * Set by the parent fragment when this dialog attaches to it.
     */
    lateinit var interactor: Interactor

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Turning off cancelling on the fragment stops back presses and outside taps from
        // dismissing the dialog, so only a button closes it.
        isCancelable = false
        val texts = requireContext().texts()
        // interactor must be set before a button is pressed, or the lateinit access throws.
        return AlertDialog.Builder(requireContext())
            .setTitle(texts.getString(MsgIds.broadcast_et_permissions_title))
            .setMessage(texts.getString(MsgIds.broadcast_et_permissions_message))
            .setPositiveButton(R.string.try_again) { _, _ -> interactor.onTryAgainClick() }
            .setNegativeButton(R.string.close_verb) { _, _ -> interactor.onCloseClick() }
            .create()
    }
}
