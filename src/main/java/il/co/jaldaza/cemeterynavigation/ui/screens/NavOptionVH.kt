/*
 * Binds one inflated navigation-option list item to a NavCommand: show picks the label and icon
 * from the viewing found by the command's name, and wires a click that runs the command and then
 * the caller's callback. Instances are built through the companion's layout creator, which hands
 * the inflated view to the private constructor.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedDetails.viewingOf
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands.NavCommand
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

/**
 * A view holder of a navigation option.
 */
class NavOptionVH private constructor(
    private val componentView: View,
) {

    private val context: Context = componentView.context
    private val imageView = componentView.findViewById<ImageView>(R.id.listitemNavOption_image)
    private val textView = componentView.findViewById<TextView>(R.id.listitemNavOption_text)

    /**
     * Present the specific navigation [command], and call the [onExecute] upon execution.
     */
    fun show(
        command: NavCommand,
        onExecute: () -> Unit,
    ) {
        val viewing = viewingOf(command.name)
        textView.text = context.texts().getString(viewing.msgId)

        // The icon is looked up by name among the drawables at runtime; getIdentifier returns 0
        // when no drawable has that name.
        imageView.setImageResource(
            context.resources.getIdentifier(
                viewing.iconId,
                "drawable",
                context.packageName,
            )
        )

        // Each show call replaces the earlier listener, so a reused view fires only its latest
        // command; the command runs before onExecute, so the options dialog dismisses only
        // afterwards.
        componentView.setOnClickListener {
            command.execute()
            onExecute()
        }
    }

    companion object : ViewComponentCreator<NavOptionVH> by layoutComponentCreator(
        layoutId = R.layout.listitem_nav_option,
        ::NavOptionVH
    )
}
