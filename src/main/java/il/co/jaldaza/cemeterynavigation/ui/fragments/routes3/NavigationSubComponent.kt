/*
 * Builds the turn-by-turn navigation screen from an inflated layout and keeps it in sync with the
 * routes view-model. The init block looks up every panel root and wraps each one in its own
 * component. bind then takes over the shared map, hides the toolbar and subscribes each view-model
 * stream to a view or to the sheets component. Each interaction-panel state fills one panel
 * component and slides its root into the top flipper. Back presses go to the sheets component.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.setTextOrGone
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesInteractionPanel
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesNavigationUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.UIUserLocation
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.navigation.viewing.NavigationProgressViewing

/**
 * Instances come only from the companion creator, because the constructor is private and takes the
 * inflated root view.
 */
internal class NavigationSubComponent private constructor(private val componentView: View) :
    BackSupport {
    private val mapContainer: FrameLayout
    private val navScreen_top: View
    private val navScreen_debugText: TextView
    private val directionRoot: ConstraintLayout
    private val directionComponent: DirectionComponent
    private val parkingRoot: ConstraintLayout
    private val parkingComponent: ParkingComponent
    private val buildingRoot: ConstraintLayout
    private val buildingComponent: BuildingComponent
    private val fixedDirectionRoot: ConstraintLayout
    private val fixedDirectionComponent: FixedDirectionComponent
    private val recalcRoot: ConstraintLayout
    private val recalcComponent: RecalculatingComponent
    private val recalcErrorRoot: ConstraintLayout
    private val recalcErrorComponent: RecalcErrorComponent
    private val recalcFloorRoot: ConstraintLayout
    private val recalcFloorComponent: RecalcFloorComponent
    private val topSmallMessage: TextView
    private val topAudioMessage: TextView
    private val navigation_directionRoot: ConstraintLayout
    private val navScreen_top_flipper: FrameLayout
    /**
     * This is initialized before the init block, because initializers and init blocks run in
     * textual order; texts() in init depends on it.
     */
    private val context: Context = componentView.context

    private val texts: NavigationTexts

    /**
     * Slides the top flipper between panel roots and shows one at a time through display.
     */
    private val flipperSlideSelector: SlideUpDownSelector

    /**
     * This is internal so the owning screen can reach the bottom sheets directly.
     */
    internal val sheetsComponent: RoutesSheetsComponent
    private val navigationProgressViewing = NavigationProgressViewing()

    /**
     * The map is moved first so that the margin tracking and view-mode switch that follow act on
     * it inside this screen's container. The margin is kept in step with the sheet height so the
     * map's bottom edge follows the sheets as they resize.
     */
    fun bind(ss: SubScreenContext, vm: RoutesNavigationUI) {
        ss.moveMapInto(mapContainer)
        sheetsComponent.setMarginBottomOnHeightChange(mapContainer)

        ss.mapSetter.setViewModeNavigation()

        //Hide the toolbar
        ss.hideToolbar()

        ss.observeAt(vm.showNotAccurate) { shouldShow ->
            topSmallMessage.isVisibleOrGone = shouldShow
        }

        // One span is created per bind and reused for every Failure state, so each retry link
        // calls the same retryable.
        val audioRetrySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                vm.audioRetryable.retry()
            }
        }

        ss.observeAt(vm.audioRetryable.state) { state ->
            topAudioMessage.movementMethod = LinkMovementMethod.getInstance()
            // Loading shows plain text and Failure shows a message with a tappable retry word.
            // Every other state passes null.
            topAudioMessage.setTextOrGone(when (state) {
                is Loading -> ss.context.getString(R.string.message_voices_loading_loading)
                is Failure -> SpannableStringBuilder().run {
                    append(ss.context.getString(R.string.message_voices_loading_failure))
                    append(" ")
                    // start is taken after the space so the span covers only the retry word. For
                    // example, a 10-char failure text gives start = 11 and a span to the end.
                    val start = length
                    append(ss.context.getString(R.string.retry))
                    // INCLUSIVE_EXCLUSIVE means text inserted at the span's start would join it,
                    // while text appended at its end would not.
                    setSpan(
                        audioRetrySpan,
                        start,
                        length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    // The builder is wrapped in an immutable SpannedString before it is handed to
                    // the view.
                    SpannedString(this)
                }
                else -> null
            })
        }

        ss.observeAt(vm.destinationLive) { markerMsg ->
            sheetsComponent.setDestination(markerMsg)
        }

        ss.observeAt(vm.destinationShareLive) { shareText ->
            sheetsComponent.setShareAction(shareText)
        }

        // The route comes from the main view-model rather than vm. When there is no computed
        // route, null is passed on.
        ss.observeAt(ss.mainVM.mapUI.route) { computedRoute ->
            sheetsComponent.setRoute(ss, computedRoute?.route, 4)
        }

        // Each action sets the sheet button's label, icon and click callback. Any other value
        // leaves the previous button as it was.
        ss.observeAt(vm.navigationAction) { action ->
            when (action) {
                RoutesNavigationUI.NavigationAction.Stop -> {
                    sheetsComponent.setNavigationAction(
                        R.string.stop_verb,
                        R.drawable.ic_stop
                    ) {
                        vm.stopNavigation()
                    }
                }
                RoutesNavigationUI.NavigationAction.Return -> {
                    sheetsComponent.setNavigationAction(
                        R.string.return_noun,
                        R.drawable.ic_arrow_back_dark_blue_24dp
                    ) {
                        vm.returnBack()
                    }
                }
                else -> {}
            }
        }

        // A null panel is ignored, so the last displayed panel stays on screen.
        ss.observeAt(ss.mainVM.interactionPanel) { panel ->
            if (panel != null) {
                setInteractionFlipper(panel)
            }
        }

        // The debug observer is registered only if the flag is set when bind runs.
        if (ss.MAP_DEBUG_ENABLE) {
            // The pair is recomputed whenever either bearing or location changes, and the debug
            // text is redrawn each time.
            ss.observeAt(combine(ss.mainVM.mapUI.userPseudoBearing, ss.mainVM.mapUI.userLocation) { b, u -> Pair(b, u) }) { (bearing, location) ->
                updateDebugText(location, bearing)
            }
        }

        // Distance and duration are paired so the sheet's progress text updates when either one
        // changes.
        ss.observeAt(combine(vm.remainingDistance, vm.remainingDuration) { d, dur -> Pair(d, dur) }) { (d, dur) ->
            sheetsComponent.setProgressionNavigationText(d, dur)
        }
    }

    private fun updateDebugText(location: UIUserLocation?, pseudoBearing: Double?) {
        // The bearing is rendered in degrees by appending the degree sign after the number.
        navScreen_debugText.text = "location=$location" + "\npseudoBearing=${pseudoBearing}\u00b0"
    }

    /**
     * Each branch fills its panel component before flipping to that panel's root, so the content
     * is already set when the panel slides in. Callbacks forward the user's choice back to the
     * panel state, for example the selected floor or a retry.
     */
    private fun setInteractionFlipper(panel: RoutesInteractionPanel) {
        when (panel) {
            is RoutesInteractionPanel.Recalculating -> {
                recalcComponent.show()
                setFlipperDisplayedChild(recalcRoot)
            }
            is RoutesInteractionPanel.RecalculationFailure -> {
                recalcErrorComponent.show(panel.error) {
                    panel.retry()
                }
                setFlipperDisplayedChild(recalcErrorRoot)
            }
            is RoutesInteractionPanel.FloorSelection -> {
                recalcFloorComponent.show(panel.floors) { floor ->
                    panel.select(floor)
                }
                setFlipperDisplayedChild(recalcFloorRoot)
            }
            is RoutesInteractionPanel.Parking -> {
                // The first lambda is the skip action and the second is the park action, so the
                // order of the arguments matters.
                parkingComponent.show({
                    panel.skip()
                }, {
                    panel.park()
                })
                setFlipperDisplayedChild(parkingRoot)
            }
            is RoutesInteractionPanel.DirectionProgress -> {
                directionComponent.show(panel)
                setFlipperDisplayedChild(directionRoot)
            }
            is RoutesInteractionPanel.DirectionFixed -> {
                fixedDirectionComponent.show(panel)
                setFlipperDisplayedChild(fixedDirectionRoot)
            }
            is RoutesInteractionPanel.BuildingState -> {
                buildingComponent.show(panel.title, panel.subtitle, panel.arrive, panel.exit)
                setFlipperDisplayedChild(buildingRoot)
            }
        }
    }

    private fun setFlipperDisplayedChild(view: View) {
        val flipper = flipperSlideSelector
        flipper.display(view)
    }

    /**
     * Whether the back press was consumed is decided entirely by the sheets component.
     */
    override fun onBack(): Boolean {
        return sheetsComponent.onBack()
    }

    /**
     * This creator inflates component_sub_navigation and passes the root view to the private
     * constructor.
     */
    companion object : ViewComponentCreator<NavigationSubComponent> by layoutComponentCreator(
        R.layout.component_sub_navigation,
        { NavigationSubComponent(it) }
    )

    /**
     * This block sits last in the class body, so every property initializer above it, including
     * context, has already run.
     */
    init {
        // The sheets view is looked up as RoutesSheetsView, and its attached component is kept for
        // all sheet updates.
        sheetsComponent = componentView.findViewById<RoutesSheetsView>(R.id.navScreen_sheetsRoot).component
        mapContainer = componentView.findViewById(R.id.navScreen_mapContainer)
        navScreen_top = componentView.findViewById(R.id.navScreen_top)
        navScreen_debugText = componentView.findViewById(R.id.navScreen_debugText)
        // Each panel root is looked up and then immediately wrapped in its component, which
        // setInteractionFlipper later fills.
        directionRoot = componentView.findViewById(R.id.navScreen_directionRoot)
        directionComponent = DirectionComponent(directionRoot)
        parkingRoot = componentView.findViewById(R.id.navScreen_parking_root)
        parkingComponent = ParkingComponent(parkingRoot)
        buildingRoot = componentView.findViewById(R.id.navScreen_building_root)
        buildingComponent = BuildingComponent(buildingRoot)
        fixedDirectionRoot = componentView.findViewById(R.id.navScreen_fixedDirection_root)
        fixedDirectionComponent = FixedDirectionComponent(fixedDirectionRoot)
        recalcRoot = componentView.findViewById(R.id.navScreen_recalc_root)
        recalcComponent = RecalculatingComponent(recalcRoot)
        recalcErrorRoot = componentView.findViewById(R.id.navScreen_recalcerror_root)
        recalcErrorComponent = RecalcErrorComponent(recalcErrorRoot)
        recalcFloorRoot = componentView.findViewById(R.id.navScreen_recalcfloor_root)
        recalcFloorComponent = RecalcFloorComponent(recalcFloorRoot)
        topSmallMessage = componentView.findViewById(R.id.navScreen_top_smallMessage)
        topAudioMessage = componentView.findViewById(R.id.navScreen_top_audioMessage)
        navigation_directionRoot = componentView.findViewById(R.id.navScreen_directionRoot)
        navScreen_top_flipper = componentView.findViewById(R.id.navScreen_top_switcher)
        texts = context.texts()
        // The selector is built after the flipper lookup because it needs that frame as its
        // container.
        flipperSlideSelector = SlideUpDownSelector(navScreen_top_flipper)
    }
}
