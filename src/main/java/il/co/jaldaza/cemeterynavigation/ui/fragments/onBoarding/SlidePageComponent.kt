/*
 * Fills one inflated slide view from a SlidePage. show resolves the title and message through the
 * view's own Context and loads the image resource through ImageLoader. The companion is the
 * default creator for the plain slide layout and delegates to a layoutComponentCreator. withNew
 * gives a creator for the alternate layout.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.onBoarding

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.ImageLoader
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class SlidePageComponent(private val componentView: View) {
    fun show(page: SlidePage) {
        val context = componentView.context
        componentView.findViewById<TextView>(R.id.slideItem_title).text = page.getTitle(context)
        componentView.findViewById<TextView>(R.id.slideItem_message).text = page.getMessage(context)

        ImageLoader.with(context).load(page.image).into(componentView.findViewById(R.id.slideItem_image))
    }


    companion object : ViewComponentCreator<SlidePageComponent> {
        private val delegate =
            layoutComponentCreator(R.layout.component_slide_page, ::SlidePageComponent)

        /**
         * Builds a new creator on each call. Both layouts must contain the three slideItem ids
         * that show looks up.
         */
        fun withNew(): ViewComponentCreator<SlidePageComponent> =
            layoutComponentCreator(R.layout.component_slide_page_new, ::SlidePageComponent)

        override fun createView(context: Context, parent: ViewGroup?) =
            delegate.createView(context, parent)

        override fun hold(view: View) = delegate.hold(view)
    }
}
