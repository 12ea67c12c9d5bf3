/*
 * Supplies a deceased record's funeral place reference for writing; null when the record has none.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.FuneralPlaceReference

internal object FuneralPlaceReferenceGetter : (Deceased) -> FuneralPlaceReference? {
   override fun invoke(deceased: Deceased) = deceased.funeralPlaceReference
}
