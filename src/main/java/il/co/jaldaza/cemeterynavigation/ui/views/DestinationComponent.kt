/*
 * Fills one destination card from a shortened deceased record, a labeled location, a point of
 * interest, a PlaceUnion wrapping one of these, or the gate. The companion builds the component
 * from R.layout.view_destination, and the three text views and the background frame are looked up
 * once at construction. Every show path ends in showText, which passes each value to
 * setTextOrGone. Only the deceased path installs a click action, and that action calls
 * openDetails. The labeled-location and POI paths remove the listener and the selectable
 * background.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.data.Poi
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.data.toPlaceUnion
import il.co.jaldaza.cemeterynavigation.services.routing.routingPlaceDetails
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.setSelectableItemBackground
import il.co.jaldaza.cemeterynavigation.ui.setTextOrGone
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponent
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator
import il.co.jaldaza.navigation.data.LabeledLocation
import il.co.jaldaza.navigation.data.PlaceReference

class DestinationComponent private constructor(override val componentView: View) : ViewComponent {
    companion object : ViewComponentCreator<DestinationComponent> by layoutComponentCreator(
        R.layout.view_destination,
        { DestinationComponent(it) }
    ) {
    }

    private val deceased_textName = componentView.findViewById<AppCompatTextView>(R.id.deceased_textName)
    private val deceased_textPlaceInCemetery = componentView.findViewById<TextView>(R.id.deceased_textPlaceInCemetery)
    private val deceased_textCemetery = componentView.findViewById<TextView>(R.id.deceased_textCemetery)

    private val destintaion_selectableBackground = componentView.findViewById<FrameLayout>(R.id.destination_selectableBackground)

    private val context: Context
        get() = componentView.context

    /**
     * Resolved once from the view's context when the component is built.
     */
    private val texts: NavigationTexts = context.texts()

    /**
     * With null the listener and the ripple background are both removed; otherwise the lambda is
     * wrapped in an OnClickListener and the selectable background is applied, so clickability and
     * touch feedback change together.
     */
    private fun setOnClickAction(action: (() -> Unit)? = null) {
        componentView.setOnClickListener(action?.let { View.OnClickListener { it() } })
        if (action != null) {
            destintaion_selectableBackground.setSelectableItemBackground()
        } else {
            destintaion_selectableBackground.background = null
        }
    }

    /**
     * Mutable so a host can replace the navigation; by default it opens the place-details route
     * for the given reference.
     */
    var openDetails: (PlaceReference) -> Unit = {
        openRouting(routingPlaceDetails(it))
    }

    fun show(deceased: ShortenedDeceased) {
        setOnClickAction {
            // The deceased's id is converted to a PlaceReference only when the card is tapped.
            openDetails(deceased.id.toPlaceReference())
        }

        val name = texts.deceasedFullName(deceased)
        val placeInCemetery = texts.deceasedPlaceInCemeteryDescription(deceased)
        showText(name, deceased.cemeteryName, placeInCemetery)
    }

    /**
     * A label from locationLabel is shown alone; when it returns null, the card shows the generic
     * geo-point title with the coordinates in the second line.
     */
    fun show(labeledLocation: LabeledLocation) {
        setOnClickAction(null)

        val location = labeledLocation.location
        texts.locationLabel(labeledLocation)?.let {
            showText(it)
        } ?: run {
            showText(context.getString(R.string.geo_point), texts.coordinates(location))
        }
    }

    /**
     * Optional lines default to null, so shorter calls also pass null for the unused lines instead
     * of leaving text from an earlier show.
     */
    private fun showText(name: String, cemetery:String? = null, placeInCemetery: String? = null) {
        deceased_textName.setTextOrGone(name)
        deceased_textCemetery.setTextOrGone(cemetery)
        deceased_textPlaceInCemetery.setTextOrGone(placeInCemetery)
    }

    fun show(poi: Poi) {
        setOnClickAction(null)

        val name = texts.placeName(poi.toPlaceUnion())
        // The POI's info text goes in the cemetery line.
        showText(name, poi.info)
    }

    /**
     * Dispatches on the runtime type of placeValue; a Deceased value goes through the
     * ShortenedDeceased overload, and any other type throws an Error.
     */
    fun show(placeUnion: PlaceUnion) = when (placeUnion.placeValue) {
        is Deceased -> show(placeUnion.placeValue as ShortenedDeceased)
        is Poi -> show(placeUnion.placeValue as Poi)
        is LabeledLocation -> show(placeUnion.placeValue as LabeledLocation)
        else -> throw Error("Unreachable code")
    }

    fun showGate() {
        // Only the name line gets text; the other two receive null.
        showText(context.getString(R.string.place_name_gate))
    }
}
