package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * View that can be inflated in the layout.
 * Has a [component] of type [VC]
 *
 * @property vcCreator Used to create the [component] on demand
 */
@Suppress("UNCHECKED_CAST")
abstract class InflateView<VC : Any>(
    context: Context,
    attrs: AttributeSet?,
    vcCreator: ViewComponentCreator<out VC>
) : FrameLayout(context, attrs)
{
    /**
     * Stays null until component is first read; componentView exists only after onFinishInflate.
     */
    private var _component: VC? = null

    /**
     * Holds the view displaying this view.
     *
     * As it can be costly to lookup all the view this is created on demand.
     */
    val component: VC
        get() =
        {
            _component = _component ?: vcCreator.hold(componentView)
            _component!!
        }()
    private lateinit var componentView: View

    /**
     * The cast is unchecked; this is safe only because component is always created by this same
     * creator.
     */
    private val vcCreator: ViewComponentCreator<VC> = vcCreator as ViewComponentCreator<VC>

    override fun onFinishInflate()
    {
        super.onFinishInflate()
        componentView = vcCreator.createView(context, this).apply {
            // -1 is MATCH_PARENT in both directions, so the component fills this FrameLayout.
            layoutParams = LayoutParams(-1, -1)
        }
        addView(componentView)
    }
}
