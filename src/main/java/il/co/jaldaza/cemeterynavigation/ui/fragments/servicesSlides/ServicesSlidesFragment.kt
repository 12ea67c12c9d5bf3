/*
 * Shows the same service slides as a regular fragment page. setupViews wires the slides adapter
 * into the slides_root layout, and the confirm button ends the screen through the view model
 * before closing it. The shared pages list defined here is also used by the dialog version.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.servicesSlides

import androidx.constraintlayout.widget.ConstraintLayout

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.fragments.onBoarding.SlidePage
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.vm.servicesSlides.ServicesSlidesVM

class ServicesSlidesFragment : BaseFragment(R.layout.fragment_slides) {

    companion object {
        fun create(redirect: Routing): ServicesSlidesFragment {
            val ret = ServicesSlidesFragment()
            ret.redirect = redirect
            return ret
        }
    }

    /**
     * Non-null here, so create always needs a Routing, which the view model receives when vm is
     * first used.
     */
    private var redirect: Routing by argumentProperty()
    private val vm : ServicesSlidesVM by lazyViewModel {
        ServicesSlidesVM(redirect)
    }

    override fun setupViews() {
        val view: ConstraintLayout = requireView().findViewById(R.id.slides_root)
        setupSlidesAdapter(view, R.string.slides_button_confirm_label, pages = pages) {
            start()
        }
    }

    /**
     * endScreen runs while the fragment is still open, and only then does close remove it.
     */
    private fun start() {
        vm.endScreen()
        close()
    }

}

/**
 * Three slides in fixed display order; only the first passes the extra true flag to SlidePage.Res.
 */
internal val pages = listOf(
    SlidePage.Res(R.string.p_services_slides_1_title, R.string.p_services_slides_1_message, R.drawable.services_slides_1, true),
    SlidePage.Res(R.string.p_services_slides_2_title, R.string.p_services_slides_2_message, R.drawable.services_slides_2),
    SlidePage.Res(R.string.p_services_slides_3_title, R.string.p_services_slides_3_message, R.drawable.services_slides_3),
)
