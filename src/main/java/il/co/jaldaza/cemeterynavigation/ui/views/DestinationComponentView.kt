/*
 * An XML-usable view that inflates and hosts a DestinationComponent through its creator.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.util.AttributeSet
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.InflateView

class DestinationComponentView(context: Context, attrs: AttributeSet?) : InflateView<DestinationComponent>(context, attrs, DestinationComponent) {
}
