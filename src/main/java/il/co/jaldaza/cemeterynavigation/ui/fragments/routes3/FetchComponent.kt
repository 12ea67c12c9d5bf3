/*
 * Shows the three fetch states of a route screen in one view: loading with an info text, a floor
 * choice, and a failure with retry. The root view must be a FetchView, or the cast fails when the
 * component is built. The constructor is private, so instances come only from the companion. The
 * companion works from component_fetch_floors and the constructor reference.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.displayChild
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.views.LoadingFloorsComponent
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesFailureUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesLoadingFloorsUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesLoadingUI
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class FetchComponent private constructor(private val componentView: View) {

    /**
     * The cast throws ClassCastException if the inflated root is not a FetchView.
     */
    private val fetchView = componentView as FetchView
    private val floorsView = fetchView.findViewById<ConstraintLayout>(R.id.loadingFloors_root)
    private val floorsComponent = LoadingFloorsComponent(floorsView)

    fun bind(ss: SubScreenContext, vm: RoutesLoadingUI) {
        fetchView.showLoading(ss.context.texts().routesLoadingInfo(vm.info))
    }

    fun bind(ss: SubScreenContext, vm: RoutesLoadingFloorsUI) {
        // The floors list and its selection callback are set before floorsView is passed to
        // displayChild.
        floorsComponent.show(vm.floors, vm::selectFloor)
        fetchView.displayChild(floorsView)
    }

    fun bind(ss: SubScreenContext, vm: RoutesFailureUI) {
        // The retry handler is attached before the error is shown.
        fetchView.setOnErrorButtonClick(vm::retry)
        fetchView.showError(vm.error)
    }

    companion object : ViewComponentCreator<FetchComponent> by layoutComponentCreator(R.layout.component_fetch_floors, ::FetchComponent)
}
