/*
 * Declares the deceased content in XML, building its DeceasedContentComponent through the
 * companion creator.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails

import android.content.Context
import android.util.AttributeSet
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.InflateView

class DeceasedContentView(context: Context, attrs: AttributeSet?) : InflateView<DeceasedContentComponent>(context, attrs, DeceasedContentComponent)
