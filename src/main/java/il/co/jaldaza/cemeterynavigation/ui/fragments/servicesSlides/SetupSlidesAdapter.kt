/*
 * Wires a slide pager, its circle indicator and the next and skip buttons found in a root view to
 * a list of slide pages. The public entry gathers the four views into SlidesComponent, then the
 * private extension installs the adapter, sets labels and attaches a page listener that retargets
 * the next button. Skip and the last page's button both run the same callback.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.servicesSlides

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.viewpager.widget.ViewPager
import com.duolingo.open.rtlviewpager.RtlViewPager
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.fragments.onBoarding.SlidePage
import il.co.jaldaza.cemeterynavigation.ui.fragments.onBoarding.SlidesAdapter
import me.relex.circleindicator.CircleIndicator

/**
 * Both labels default to string resources; onSkipOrEnd runs on skip or on the last page's button.
 */
internal fun setupSlidesAdapter(
    rootView: View,
    @StringRes endLabel: Int = R.string.slides_button_start_label,
    @StringRes skipLabel: Int = R.string.slides_button_skip_label,
    pages: List<SlidePage>,
    onSkipOrEnd: () -> Unit
) = SlidesComponent(rootView).setupSlidesAdapter(endLabel, skipLabel, pages, onSkipOrEnd)

private fun SlidesComponent.setupSlidesAdapter(
    @StringRes endLabel: Int,
    skipLabel: Int,
    pages: List<SlidePage>,
    start: () -> Unit
) {
    val slidesAdapter = SlidesAdapter(pages)
    this.viewPager.adapter = slidesAdapter
    skipButton.setText(skipLabel)
    // The last page turns the next button into the end button.
    object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageScrollStateChanged(state: Int) {}
        // With three pages, position 2 gets endLabel and start, while positions 0 and 1 get the
        // next label and advance currentItem by one.
        override fun onPageSelected(position: Int) {
            when (position) {
                slidesAdapter.count - 1 -> {
                    nextButton.setText(endLabel)
                    nextButton.setOnClickListener { start() }
                }
                else -> {
                    nextButton.setText(R.string.slides_button_next_label)
                    nextButton.setOnClickListener { viewPager.currentItem = viewPager.currentItem + 1 }
                }
            }
        }
    }.apply {
        // Adding a listener does not report the page already shown, so calling onPageSelected by
        // hand sets the buttons for the starting page before any swipe.
        onPageSelected(this@setupSlidesAdapter.viewPager.currentItem)
        this@setupSlidesAdapter.viewPager.addOnPageChangeListener(this)
    }
    skipButton.setOnClickListener { start() }
    indicator.setViewPager(viewPager)
    // The observer lets the indicator redraw its dots when the adapter's data changes.
    slidesAdapter.registerDataSetObserver(indicator.dataSetObserver)
}

private class SlidesComponent(rootView: View) {
    val viewPager = rootView.findViewById<RtlViewPager>(R.id.slides_viewPager)
    val indicator = rootView.findViewById<CircleIndicator>(R.id.slides_indicator)
    val nextButton = rootView.findViewById<TextView>(R.id.slides_next)
    val skipButton = rootView.findViewById<TextView>(R.id.slides_skip)
}
