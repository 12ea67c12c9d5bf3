/*
 * A view for XML layouts that gives WayLineComponent's companion creator to InflateView, so the
 * wayline component is built inside it.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.util.AttributeSet

import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.InflateView
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponent

class WayLineComponentView(context: Context, attrs: AttributeSet?) : InflateView<ViewComponent>(context, attrs, WayLineComponent)
