/*
 * Binds one deceased person's funeral details into a list-item layout and wires its three click
 * actions. The companion builds instances from the layout. The listeners read the lateinit
 * deceased field when a click happens, so showFuneral must run before any click. Tapping the whole
 * item opens the details screen. The grave button routes to the deceased's own place, and the
 * meeting button routes to the funeral place reference, which it does only when that reference
 * exists.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.view.View
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedDetailsRouting
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigation
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigationToFuneral
import il.co.jaldaza.cemeterynavigation.ui.formatMessage
import il.co.jaldaza.cemeterynavigation.ui.formatMessageOrNull
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.setTextOrGone
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrInvisible
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponent
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class FuneralVH private constructor(
    override val componentView: View
) : ViewComponent {

    companion object: ViewComponentCreator<FuneralVH> by layoutComponentCreator(
        R.layout.listitem_funeral, ::FuneralVH
    )

    /**
     * Set on every showFuneral call. A reused holder therefore acts on the latest bound record. A
     * click before the first bind would throw UninitializedPropertyAccessException.
     */
    private lateinit var deceased: ShortenedDeceased

    private val textName = componentView.findViewById<TextView>(R.id.funeral_textName)
    private val textFrom = componentView.findViewById<TextView>(R.id.funeral_textFrom)
    private val textTo = componentView.findViewById<TextView>(R.id.funeral_textTo)
    private val textTime = componentView.findViewById<TextView>(R.id.funeral_textTime)
    private val buttonNavGrave =
        componentView.findViewById<TextView>(R.id.funeral_buttonNavGrave).apply {
            setOnClickListener { openRouting(routingNavigation(deceased.id.toPlaceReference())) }
        }
    private val buttonNavMeeting =
        componentView.findViewById<TextView>(R.id.funeral_buttonNavMeeting).apply {
            setOnClickListener {
                // The reference is re-read at click time and skipped when null, matching the
                // visibility rule at the end of showFuneral.
                deceased.funeralPlaceReference?.let {
                    openRouting(routingNavigationToFuneral(it))
                }
            }
        }

    init {
        componentView.setOnClickListener { openRouting(DeceasedDetailsRouting(deceased.id)) }
    }

    private val context = componentView.context
    private val texts = context.texts()

    fun showFuneral(deceased: ShortenedDeceased) {
        this.deceased = deceased
        textName.setText(texts.deceasedFullName(deceased))

        // Meeting and destination lines are each formatted into their own string resource and
        // passed to setTextOrGone.
        textFrom.setTextOrGone(context.getString(R.string.from_x).formatMessageOrNull(
            texts.funeralMeetingPlace(deceased),
        ))
        textTo.setTextOrGone(context.getString(R.string.to_x).formatMessageOrNull(
            texts.funeralDestinationPlace(deceased)
        ))
        textTime.setTextOrGone(
            text = deceased.funeralTime?.let {
                context.getString(R.string.at_time_x).formatMessage(texts.time(it))
            }
        )
        // The meeting button is shown only when a funeral place reference exists.
        buttonNavMeeting.isVisibleOrInvisible = deceased.funeralPlaceReference != null
    }

}
