/*
 * Exposes FuneralContentComponent as a view class built from a Context and XML attributes through
 * InflateView.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails

import android.content.Context
import android.util.AttributeSet

import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.InflateView

class FuneralContentView(context: Context, attrs: AttributeSet?) :
    InflateView<FuneralContentComponent>(context, attrs, FuneralContentComponent)
