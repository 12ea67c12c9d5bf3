/*
 * Declares a custom view that inflates RoutesSheetsComponent through InflateView, handing the
 * context and XML attributes straight through.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.content.Context
import android.util.AttributeSet

import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.InflateView

class RoutesSheetsView(
    context: Context, attrs: AttributeSet?,
) : InflateView<RoutesSheetsComponent>(context, attrs, RoutesSheetsComponent)
