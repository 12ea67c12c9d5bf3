/*
 * Maps each travel mode to its drawable and pairs it with a distance label to form a way-line icon
 * style.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.texts
import kotlin.math.roundToInt

enum class IconClass(private val drawableRes: Int) {
    Drive(R.drawable.wayline_car),
    Walk(R.drawable.wayline_man),
    ;
    fun getStyle(context: Context, meters: Float): WayLineView.IconStyle {
        return WayLineView.IconStyle(
            drawableRes, context.texts().distance(meters.roundToInt().coerceAtLeast(1))
        )
    }
}
