/*
 * Names what was tapped, a point of interest or the saved parking, as a Serializable value.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.clickInfoDialog

import il.co.jaldaza.cemeterynavigation.data.Poi
import java.io.Serializable

sealed class ClickInfo: Serializable {
	data class ofPoi(val poi: Poi) : ClickInfo()
	object SavedParking : ClickInfo()
}
