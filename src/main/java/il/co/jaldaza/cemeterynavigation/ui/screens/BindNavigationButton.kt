/*
 * Keeps a navigation button in step with a live list of navigation commands for one deceased
 * person. bindNavigationButton re-runs setupNavigationButton on every new list. That call picks
 * one of four states: a grey no-navigation button when the deceased is known to lack a location, a
 * hidden button for an empty list, a direct action for a single command, or an options dialog for
 * several.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens

import android.content.Context
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedDetails.viewingOf
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands.NavCommand
import il.co.jaldaza.kmp.reactive.LiveData
import android.view.View

fun bindNavigationButton(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    fragmentManager: FragmentManager,
    commandsLive: LiveData<List<NavCommand>>,
    buttonView: View,
    textView: TextView,
    deceased: Deceased?
) {
    commandsLive.observe(lifecycleOwner) { commands ->
        setupNavigationButton(context, buttonView, commands, textView, fragmentManager, deceased)
    }
}

fun setupNavigationButton(
    context: Context,
    buttonView: View,
    commands: List<NavCommand>,
    textView: TextView,
    fragmentManager: FragmentManager,
    deceased: Deceased?
) {
    buttonView.apply {
        // Only a non-null deceased whose hasLocation is false lands here; a null deceased is
        // handled like one that has a location.
        if (deceased?.hasLocation == false) {
            buttonView.setBackgroundResource(R.color.colorlightGray)
            textView.setText(R.string.no_navigation)
            isClickable = false
        } else {
            buttonView.isVisibleOrGone = commands.isNotEmpty()
            if (commands.isNotEmpty()) {
                // singleOrNull gives the command for a list of one and null for two or more, so
                // three commands, for example, fall through to the options dialog.
                val cmd = commands.singleOrNull()
                if (cmd != null) {
                    textView.text = context.texts().getString(viewingOf(cmd.name).msgId)
                    setOnClickListener { cmd.execute() }
                } else {
                    textView.setText(R.string.text_navigation_options)
                    setOnClickListener {
                        NavigationOptionsDialogFragment.create().show(fragmentManager, null)
                    }
                }
            }
        }
    }
}
