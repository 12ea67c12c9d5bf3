/*
 * Declares a view usable from layout XML that hands its context, attributes and the
 * TasksConnectComponent companion to InflateView.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.tasks

import android.content.Context
import android.util.AttributeSet

import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.InflateView

class ConnectView(context: Context, attrs: AttributeSet?) : InflateView<TasksConnectComponent>(context, attrs, TasksConnectComponent)
