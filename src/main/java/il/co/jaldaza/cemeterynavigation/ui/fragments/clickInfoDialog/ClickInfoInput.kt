/*
 * Says what a click-info dialog opens with: either a POI id to look up, or a ready ClickInfo.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.clickInfoDialog

import il.co.jaldaza.cemeterynavigation.data.PoiId

import java.io.Serializable

sealed class ClickInfoInput : Serializable {
    data class ofPoiId(val poiId: PoiId) : ClickInfoInput()
    data class ofInfo(val clickInfo: ClickInfo) : ClickInfoInput()
}
