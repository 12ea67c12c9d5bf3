/*
 * Builds a list dialog of the floors carried by an Intercom request. The floor the user picks is
 * sent back through the request.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.Floor
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.patterns.Intercom

fun createFloorsDialog(
    context: Context,
    interaction: Intercom.Request<List<Floor>, Floor>
): Dialog {
    val floors = interaction.parameter
    val texts = context.texts()
    // The labels follow the order of floors, so selectedIndex in the click handler maps back to
    // the same floor. No response is sent unless an item is tapped.
    val items = floors.map { floor -> texts.floorLabel(floor) }.toTypedArray()
    return AlertDialog.Builder(context)
        .setTitle(R.string.x_header_interaction_recalc_floor)
        .setItems(items) { _, selectedIndex ->
            interaction.respond(floors[selectedIndex])
        }
        .create()
}
