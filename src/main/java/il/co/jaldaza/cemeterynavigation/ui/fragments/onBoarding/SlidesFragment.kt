/*
 * Hosts the onboarding slides. create stores the Routing as a fragment argument, and the view
 * model is built lazily from it. setupViews hands the fixed onBoardingPages to setupSlidesAdapter,
 * whose callback ends the screen in the view model and then closes the fragment.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.onBoarding

import androidx.constraintlayout.widget.ConstraintLayout
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.fragments.servicesSlides.setupSlidesAdapter
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.vm.slides.SlidesVM

class SlidesFragment : BaseFragment(R.layout.fragment_slides) {
  private var redirect: Routing by argumentProperty()

  companion object {
    fun create(redirect: Routing) =
      SlidesFragment().also {
        it.redirect = redirect
      }
  }

  private val vm: SlidesVM by lazyViewModel { SlidesVM(redirect) }

  override fun setupViews() {
    // view!! requires setupViews to run only once the fragment's view exists.
    val root = view!!.findViewById<ConstraintLayout>(R.id.slides_root)

    setupSlidesAdapter(
      root, pages = onBoardingPages
    ) { start() }
  }

  private fun start() {
    vm.endScreen()
    close()
  }

}
