/*
 * Fills the funeral-details layout from one Deceased. The constructor looks up each child view
 * once. show() then writes the name, parents, dates, tomb location, logo and the from/to/time
 * lines into those views. Instances come from the companion, which builds them from
 * R.layout.fragment_funeral_details_content. Calling show() again rewrites the same eight views
 * with another deceased's data.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.ui.formatMessageOrNull
import il.co.jaldaza.cemeterynavigation.ui.setTextOrGone
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class FuneralContentComponent(private val componentView: View) {
    private val context: Context = componentView.context
    /**
     * NavigationTexts supplies the formatted strings that show() uses; it is read once from the
     * view's context when the component is built.
     */
    private val texts: NavigationTexts = componentView.context.texts()

    /**
     * Each lookup runs once, in the constructor. If the inflated layout lacks one of these ids,
     * construction fails, because null cannot go into these non-null properties.
     */
    private val funeralDetails_textTitle: TextView = componentView.findViewById(R.id.funeralDetails_textTitle)
    private val funeralDetails_text2: TextView = componentView.findViewById(R.id.funeralDetails_text2)
    private val funeralDetails_text3: TextView = componentView.findViewById(R.id.funeralDetails_text3)
    private val funeralDetails_textTombPlace: TextView = componentView.findViewById(R.id.funeralDetails_textTombPlace)
    private val funeralDetails_kadishaIcon: ImageView = componentView.findViewById(R.id.funeralDetails_kadishaIcon)
    private val funeralDetails_textDetailsFrom: TextView = componentView.findViewById(R.id.funeralDetails_textDetailsFrom)
    private val funeralDetails_textDetailsTo: TextView = componentView.findViewById(R.id.funeralDetails_textDetailsTo)
    private val funeralDetails_textDetailsTime: TextView = componentView.findViewById(R.id.funeralDetails_textDetailsTime)

    fun show(deceased: Deceased) {
        // The title is assigned directly, unlike the other text lines, which all go through
        // setTextOrGone.
        funeralDetails_textTitle.text = texts.deceasedFullName(deceased)
        funeralDetails_text2.setTextOrGone(texts.deceasedParentsSon(deceased))
        funeralDetails_text3.setTextOrGone(texts.deceasedInDates(deceased))

        // Joins up to three lines and skips the null ones. With a place description and a cemetery
        // name but no hevraKadisha, the result is those two lines separated by one newline. When
        // all three are null, an empty string is passed on.
        val tombPlace = sequenceOf(texts.deceasedPlaceInCemeteryDescription(deceased),
                                   deceased.cemeteryName,
                                   deceased.hevraKadisha?.name)
            .filterNotNull()
            .joinToString(separator = "\n")
        funeralDetails_textTombPlace.setTextOrGone(tombPlace)

        showKadishaLogo(context, funeralDetails_kadishaIcon, deceased)

        // Each of these lines fills a localized template with a value from texts or from the
        // deceased, and the result of formatMessageOrNull goes to setTextOrGone.
        funeralDetails_textDetailsFrom.setTextOrGone(context.getString(R.string.from_x)
                                                         .formatMessageOrNull(texts.funeralMeetingPlace(deceased)))
        funeralDetails_textDetailsTo.setTextOrGone(context.getString(R.string.to_x)
                                                       .formatMessageOrNull(texts.funeralDestinationPlace(deceased)))
        // The time is formatted only when funeralTime is non-null; otherwise null goes into
        // formatMessageOrNull.
        funeralDetails_textDetailsTime.setTextOrGone(context.getString(R.string.at_time_x)
                                                         .formatMessageOrNull(deceased.funeralTime?.let { texts.time(it) }))

    }

    /**
     * The companion is itself the ViewComponentCreator, delegating to layoutComponentCreator with
     * the layout and a factory that wraps the inflated root. FuneralContentView hands this object
     * to InflateView.
     */
    companion object : ViewComponentCreator<FuneralContentComponent> by layoutComponentCreator(R.layout.fragment_funeral_details_content,
                                                                                               { FuneralContentComponent(it) })
}
