/*
 * Builds an alert dialog with a fixed title and message and a single OK button, which only closes
 * it because its listener is null.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import il.co.jaldaza.cemeterynavigation.R

class EmployeeFeatureEnabledDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle("הופעלו תכונות עבור עובדים")
            .setMessage("כעת תוכל להיכנס ב\"כניסת עובדים\" בתפריט הצד שבמסך הראשי.")
            .setPositiveButton(R.string.ok, null).create()
        // A touch outside the dialog does not close it, so the user has to close it some other
        // way, such as with OK.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
