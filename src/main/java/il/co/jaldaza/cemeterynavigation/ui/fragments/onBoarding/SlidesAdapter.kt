/*
 * Backs a ViewPager. instantiateItem builds a page view, fills it from its slide and adds it to
 * the container; destroyItem removes it; the view itself serves as the page key.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.onBoarding

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * One page view per slide; a page marked showNew uses the layout with the new marker.
 */
class SlidesAdapter(private val pages: List<SlidePage>) : PagerAdapter() {

    override fun getCount(): Int = pages.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        val creator = if (page.showNew) SlidePageComponent.withNew() else SlidePageComponent
        val view = creator.createView(container.context, container)
        creator.hold(view).show(page)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Identity works because instantiateItem returns the very view it added.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
}
