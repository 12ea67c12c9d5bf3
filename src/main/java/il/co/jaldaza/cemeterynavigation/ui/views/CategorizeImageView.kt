/*
 * View that inflates and holds a CategorizeImageComponent through InflateView, built from a
 * context and XML attributes.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.util.AttributeSet
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.InflateView

class CategorizeImageView(
        context: Context,
        attrs: AttributeSet?,
) : InflateView<CategorizeImageComponent>(
        context = context,
        attrs = attrs,
        vcCreator = CategorizeImageComponent)
