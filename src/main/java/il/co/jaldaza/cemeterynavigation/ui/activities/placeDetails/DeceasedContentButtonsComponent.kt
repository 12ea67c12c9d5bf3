/*
 * Wires the four buttons of the place details view to callbacks that the owner assigns after
 * construction. Each listener reads its callback only when tapped, so assigning after init works.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails

import android.view.View
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.utils.textviewrichdrawable.ButtonRichDrawable

class DeceasedContentButtonsComponent(private val componentView: View) {
    /**
     * All four lateinit callbacks must be set before the first tap; tapping earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onMemorialPageClick: () -> Unit
    lateinit var onPlayersClick: () -> Unit
    lateinit var onServicesClick: () -> Unit
    lateinit var onUpdateClick: () -> Unit
    val placeDetails_buttonPrayers =
        componentView.findViewById<ButtonRichDrawable>(R.id.placeDetails_buttonPrayers)

    val placeDetails_buttonServices =
        componentView.findViewById<ButtonRichDrawable>(R.id.placeDetails_buttonServices)

    val placeDetails_buttonUpdate =
        componentView.findViewById<ButtonRichDrawable>(R.id.placeDetails_buttonUpdate)

    val placeDetails_MemorialPage =
        componentView.findViewById<ButtonRichDrawable>(R.id.placeDetails_MemorialPage)

    /**
     * Listeners are attached once, when the component is built from its view.
     */
    init {
        placeDetails_buttonPrayers.setOnClickListener {
            // The prayers button calls onPlayersClick; the name is used as it stands.
            onPlayersClick()
        }

        placeDetails_buttonServices.setOnClickListener {
            onServicesClick()
        }

        placeDetails_buttonUpdate.setOnClickListener {
            onUpdateClick()
        }

        placeDetails_MemorialPage.setOnClickListener {
            onMemorialPageClick()
        }
    }
}
