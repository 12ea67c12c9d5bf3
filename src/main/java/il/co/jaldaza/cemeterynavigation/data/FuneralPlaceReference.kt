/*
 * Identifies a funeral place either by POI id or by search address.
 */
package il.co.jaldaza.cemeterynavigation.data

import java.io.Serializable

sealed class FuneralPlaceReference : Serializable {
    data class OfPoi(val poiId: PoiId) : FuneralPlaceReference()
    data class OfAddress(val searchAddress: String) : FuneralPlaceReference()
}
