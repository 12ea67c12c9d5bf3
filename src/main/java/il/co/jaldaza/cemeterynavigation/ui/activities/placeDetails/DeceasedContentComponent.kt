/*
 * Holds the views of the content_place_details layout and fills them from a Deceased. The
 * companion, built by layoutComponentCreator, owns creation and hands the root view to the private
 * constructor. The constructor looks up every view once, and show() can then be called any number
 * of times. Texts are formatted through the NavigationTexts fetched from the view's context.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.ui.setTextOrGone
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class DeceasedContentComponent private constructor(private val component: View) {
    private val placeDetails_deceased_name: TextView
    private val placeDetails_deceased_parents: TextView
    private val destination_deceased_cemeteryName: TextView
    private val placeDetails_deceased_deceasedDate: TextView
    private val destination_deceased_hevraKadishaName: TextView
    private val destination_deceased_locationInCemeteryText: TextView
    private val deceasedDetails_kadishaIcon: ImageView
    /**
     * Context of the inflated view; it is used for the texts and for the kadisha logo.
     */
    private val context = component.context
    /**
     * Resolved once at construction and reused by every show() call.
     */
    private val texts: NavigationTexts = context.texts()


    /**
     * Views are looked up once here, so show() does no lookups.
     */
    init {
        placeDetails_deceased_name =
            component.findViewById(R.id.placeDetails_deceased_name)
        placeDetails_deceased_parents =
            component.findViewById(R.id.placeDetails_deceased_parents)
        destination_deceased_cemeteryName =
            component.findViewById(R.id.destination_deceased_cemeteryName)
        placeDetails_deceased_deceasedDate =
            component.findViewById(R.id.placeDetails_deceased_deceasedDate)
        destination_deceased_hevraKadishaName =
            component.findViewById(R.id.destination_deceased_hevraKadishaName)
        destination_deceased_locationInCemeteryText =
            component.findViewById(R.id.destination_deceased_locationInCemeteryText)
        deceasedDetails_kadishaIcon =
            component.findViewById(R.id.deceasedDetails_kadishaIcon)
    }

    /**
     * Every view is written on each call, so showing a second deceased leaves no text from the
     * first.
     */
    fun show (deceased: Deceased) {
        // The name and the cemetery name are always set directly. The other lines go through
        // setTextOrGone.
        placeDetails_deceased_name.text = texts.deceasedFullName(deceased)
        placeDetails_deceased_parents.setTextOrGone(texts.deceasedParentsSon(deceased))
        placeDetails_deceased_deceasedDate.setTextOrGone(texts.deceasedInDates(deceased))
        destination_deceased_locationInCemeteryText.setTextOrGone(texts.deceasedPlaceInCemeteryDescription(deceased))
        destination_deceased_cemeteryName.text = deceased.cemeteryName
        // The safe call yields null when the deceased has no hevraKadisha.
        destination_deceased_hevraKadishaName.setTextOrGone(deceased.hevraKadisha?.name)
        showKadishaLogo(context, deceasedDetails_kadishaIcon, deceased)
    }

    /**
     * The private constructor makes this companion the only way to create the component.
     */
    companion object : ViewComponentCreator<DeceasedContentComponent>
    by layoutComponentCreator(R.layout.content_place_details, ::DeceasedContentComponent)
}
