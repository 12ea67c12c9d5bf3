/*
 * Binds a route's summary, destination, share and navigation actions into views of an inflated
 * bottom-sheet layout, and animates the arrow and the collapsed-only buttons as the sheet slides.
 * setRoute installs a BottomSheetCallback whose slide and state events, along with layout changes,
 * all go through one ConflatedPost on the sheet view that invokes the height listener. The
 * way-line and routes click actions are mutable fields read at click time; they only log a warning
 * until setRoute with a SubScreenContext replaces them. onBack collapses an expanded sheet, and
 * the extension at the end uses the height listener to size another view's bottom margin.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.marginBottom

import com.google.android.material.bottomsheet.BottomSheetBehavior

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.services.routing.SharePlaceRouting
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrInvisible
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.screens.spanDigitsLarger
import il.co.jaldaza.cemeterynavigation.ui.views.DestinationComponent
import il.co.jaldaza.cemeterynavigation.ui.views.DestinationComponentView
import il.co.jaldaza.cemeterynavigation.ui.views.OnLayoutActuallyChangeListener
import il.co.jaldaza.cemeterynavigation.ui.views.WayLineComponent
import il.co.jaldaza.cemeterynavigation.ui.views.WayLineComponentView
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator
import il.co.jaldaza.navigation.data.Route

/**
 * Instances come only from the companion, which delegates to layoutComponentCreator with
 * component_sub_route_sheets and this constructor.
 */
class RoutesSheetsComponent private constructor(
    private val componentView: View
) : BackSupport {
    companion object : ViewComponentCreator<RoutesSheetsComponent> by
    layoutComponentCreator(
        R.layout.component_sub_route_sheets,
        ::RoutesSheetsComponent
    )

    /**
     * This button is also in hideButtons inside setRoute, so it fades out as the sheet expands,
     * while the other navigate button stays; both get the same text, icon and action.
     */
    private val navigateButton1: Button =
        componentView.findViewById(R.id.routeScreen_sheets_navigateButton2)
    private val navigateButtons: Array<Button> = arrayOf(
        navigateButton1,
        componentView.findViewById(R.id.routeScreen_sheets_navigateButton)
    )
    /**
     * Like navigateButton1, this one is hidden while expanded; both routes buttons call
     * onRoutesClick.
     */
    private val routesButton1: Button =
        componentView.findViewById(R.id.routeScreen_sheets_routesButton2)
    private val routesButtons: Array<Button> = arrayOf(
        routesButton1,
        componentView.findViewById(R.id.routeScreen_sheets_routesButton)
    )


    private val shareButton: Button =
        componentView.findViewById(R.id.routeScreen_sheets_shareButton)

    private val destinationLayout: DestinationComponentView =
        componentView.findViewById(R.id.routeScreen_sheets_destination)
    private val destinationComponent: DestinationComponent = destinationLayout.component

    private val waylineComponent: WayLineComponent =
        componentView.findViewById<WayLineComponentView>(R.id.routeScreen_sheets_wayLineComponent)
            .component as WayLineComponent

    private val routeText: TextView =
        componentView.findViewById(R.id.routeScreen_sheets_routeText)

    /**
     * The component must already have a parent when constructed, and BottomSheetBehavior.from
     * throws unless that parent's layout params carry a BottomSheetBehavior.
     */
    private val sheetsView: View = componentView.parent as View
    private val sheetsBehavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(sheetsView)

    private val upArrow: ImageView =
        componentView.findViewById(R.id.routeScreen_sheets_arrow)
    /**
     * Clicks here toggle the sheet; the listener is set in setRoute.
     */
    private val arrowArea: View = upArrow

    private val durationText: AppCompatTextView =
        componentView.findViewById(R.id.routeScreen_sheets_firstHeaderText)
    private val distanceText: AppCompatTextView =
        componentView.findViewById(R.id.routeScreen_sheets_secondHeaderText)

    private val context: Context = componentView.context
    private val texts: NavigationTexts = context.texts()


    /**
     * Null or any non-Concrete destination hides the destination layout.
     */
    fun setDestination(destination: RoutesUI.Destination?) {
        setDestination((destination as? RoutesUI.Destination.Concrete)?.place)
    }

    fun setDestination(destination: PlaceUnion?) {
        // When hidden, the last shown place is left in the component, since show is only called
        // for a non-null place.
        destination?.let { destinationComponent.show(it) }
        destinationLayout.isVisibleOrInvisible = destination != null
    }

    /**
     * Null removes the share action; otherwise a click opens SharePlaceRouting for the captured
     * place.
     */
    fun setDestinationForShare(destination: PlaceUnion?) {
        setShareAction(share = destination?.let {
            {
                openRouting(SharePlaceRouting(it))
            }
        })
    }

    fun setShareAction(share: (() -> Unit)?) {
        // The listener is cleared on null so a stale action can no longer fire from the hidden
        // button.
        if (share != null) {
            shareButton.setOnClickListener { share() }
        } else {
            shareButton.setOnClickListener(null)
        }
        shareButton.isVisibleOrInvisible = share != null
    }

    fun setShareAction(shareCommand: RoutesUI.ShareCommand?) {
        setShareAction(share = shareCommand?.let { { it.share() } })
    }

    /**
     * The post reads onHeightChanged when it runs, so a listener set after construction is still
     * used.
     */
    private val onHeightChange_singlePost = ConflatedPost(sheetsView) { onHeightChanged?.invoke(sheetsView) }
    private fun onHeightChange() {
        onHeightChange_singlePost.post()
    }
    private var onHeightChanged: (((view: View)-> Unit)?) = null
    fun setOnHeightChange(listener: ((view: View)->Unit)?) {
        onHeightChanged = listener
    }

    /**
     * Placeholder action: logs a warning naming the unset listener instead of doing nothing
     * silently.
     */
    private fun missingListenerAction(name: String): () -> Unit = {
        Log.w("missingListenerAction", "Missing listener for $name.")
    }

    var onWayLineClick: () -> Unit =
        missingListenerAction("onWayLineClick")

    var onRoutesClick: () -> Unit =
        missingListenerAction("onRoutesClick")

    init {
        // Listeners read the current action on each click, so replacing the action needs no rebinding.
        waylineComponent.componentView.setOnClickListener { onWayLineClick() }
        for (routesButton in routesButtons) {
            routesButton.setOnClickListener { onRoutesClick() }
        }
    }

    /**
     * Binds way-line clicks to refocusing the map and routes clicks to opening alternative routes
     * before showing the route.
     */
    fun setRoute(
        subScreenContext: SubScreenContext,
        route: Route?,
        sheetsState: Int? = null
    ) {
        this.onWayLineClick = { subScreenContext.mapSetter.refocus() }
        this.onRoutesClick = { subScreenContext.openAlternativeRoutes() }
        setRoute(route, sheetsState)
    }

    fun setRoute(
        route: Route?,
        sheetsState: Int? = null
    ) {
        // A null route hides the sheet and returns early, keeping the previous callback, texts and
        // arrow listener.
        sheetsView.isVisibleOrInvisible = route != null
        route ?: return

        val callback = object : BottomSheetBehavior.BottomSheetCallback() {
            // Shown only while collapsed; they fade out as the sheet expands.
            val hideButtons = arrayOf(navigateButton1, routesButton1)
            val openedColor =
                ContextCompat.getColor(context, R.color.colorDarkBlue)
            val closedColor =
                ContextCompat.getColor(context, R.color.colorMain)

            // Negative offsets (sheet below its collapsed height) count as 0. At 0: arrow scaleY
            // 1, closed color, buttons opaque; at 0.5: scaleY 0, still closed color, alpha 0.5; at
            // 1: scaleY -1 (arrow flipped), opened color, alpha 0 so the buttons become invisible.
            private fun onSlide(slideOffset: Float) {
                val clampedSlideOffset = slideOffset.coerceAtLeast(0f)
                upArrow.scaleY = 1f - 2 * clampedSlideOffset
                upArrow.setBackgroundColor(
                    if (clampedSlideOffset <= 0.5f)
                        closedColor
                    else
                        openedColor
                )
                for (hideButton in hideButtons) {
                    hideButton.alpha = 1f - clampedSlideOffset
                    hideButton.isVisibleOrInvisible = hideButton.alpha != 0f
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                onSlide(slideOffset)
                onHeightChange()
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                onHeightChange()
            }

            // Syncs the views to a state without waiting for a slide event; any state other than
            // expanded is drawn as offset 0.
            fun updateByState(state: Int) {
                onSlide(if (state == BottomSheetBehavior.STATE_EXPANDED) 1f else 0f)
                onHeightChange()
            }
        }

        // setBottomSheetCallback replaces the callback from any earlier setRoute call rather than
        // adding another.
        sheetsBehavior.setBottomSheetCallback(callback)

        // The requested state is applied first so the following sync draws the views for it.
        if (sheetsState != null) {
            sheetsBehavior.state = sheetsState
        }
        callback.updateByState(sheetsBehavior.state)

        // Layout passes that actually change the sheet's bounds also report a height change.
        sheetsView.addOnLayoutChangeListener(OnLayoutActuallyChangeListener { onHeightChange() })

        waylineComponent.show(route)

        routeText.text = route.distinctionTitle
        setProgressionText(route)

        // Expanded goes to collapsed; every other state, including half-expanded, goes to
        // expanded.
        arrowArea.setOnClickListener {
            sheetsBehavior.state = if (sheetsBehavior.state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * texts and icon are resource ids; the icon is drawn above the label on both navigate buttons.
     */
    fun setNavigationAction(
        texts: Int, icon: Int, action: () -> Unit
    ) {
        for (navigateButton in navigateButtons) {
            navigateButton.setText(texts)
            navigateButton.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
        }
        for (navigateButton in navigateButtons) {
            navigateButton.setOnClickListener { action() }
        }
    }

    /**
     * Digits in the string are drawn 1.5 times larger than the surrounding text.
     */
    private fun enlargeDigits(string: String): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(string)
        ssb.spanDigitsLarger(1.5f)
        return ssb
    }

    fun setProgressionTextEmpty() {
        durationText.text = null
        distanceText.text = null
    }

    fun setProgressionText(route: Route) {
        durationText.text = enlargeDigits(texts.progressionDuration(route))
        distanceText.text = enlargeDigits(texts.progressionDistance(route))
    }

    /**
     * Used during active navigation, where remaining distance and duration come as raw numbers
     * rather than a Route.
     */
    fun setProgressionNavigationText(distance: Double, duration: Double) {
        durationText.text = enlargeDigits(texts.progressionNavigationDuration(duration))
        distanceText.text = enlargeDigits(texts.progressionNavigationDistance(distance))
    }

    /**
     * Returns true only when it consumed the back press by collapsing an expanded sheet.
     */
    override fun onBack(): Boolean {
        if (sheetsBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            sheetsBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            return true
        }
        return false
    }
}

// keeps the view's bottom margin equal to the space below the top of the sheets component
internal fun RoutesSheetsComponent.setMarginBottomOnHeightChange(view: View) {
    setOnHeightChange { componentView ->
        val parent = componentView.parent as View
        // Space from the sheet's top to the parent's bottom: parent height 2000 and sheet y 1400
        // give a margin of 600.
        val h = (parent.height - componentView.y).toInt()
        // An unchanged margin is not set again: setting it lays the sheet out anew, which
        // (CoordinatorLayout places it, BottomSheetBehavior then offsets it) reports moved bounds
        // and calls this again on the next frame, a relayout every frame without end.
        if (view.marginBottom != h) view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            setMargins(0, 0, 0, h)
        }
    }
}
