/*
 * Wraps the connect layout's root view and forwards its connect button's taps to onConnectClick.
 * The companion builds instances from R.layout.tasks_component_connect.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.tasks

import android.view.View
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator
import kotlinx.android.synthetic.main.tasks_component_connect.view.*

class TasksConnectComponent(rootView: View) {
    init {
        rootView.connectComponent_connectButton.setOnClickListener { onConnectClick() }
    }
    // Must be assigned before the first tap, because the listener reads it then and an unset
    // lateinit throws.
    lateinit var onConnectClick: () -> Unit

    companion object : ViewComponentCreator<TasksConnectComponent>
    by layoutComponentCreator(
        R.layout.tasks_component_connect,
        ::TasksConnectComponent
    )
}
