/*
 * Shows a dialog built from the no-routes layout, whose single button closes it.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.DialogFragment
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.nnContext

class NoRouteDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(nnContext)
            .setView(R.layout.dialog_no_routes)
            .create().apply {
                // The button is looked up in the show listener because the view passed to setView
                // is part of the dialog only once it is shown. Looking it up earlier would find
                // nothing.
                setOnShowListener {
                    findViewById<Button>(R.id.noRoutesDialog_button).setOnClickListener { dismiss() }
                }
            }

}
