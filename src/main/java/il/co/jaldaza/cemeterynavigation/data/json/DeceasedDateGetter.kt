/*
 * Supplies a deceased record's deceasedDate for writing; null passes through unchanged.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.MultiDate

internal object DeceasedDateGetter : (Deceased) -> MultiDate? {
   override fun invoke(deceased: Deceased) = deceased.deceasedDate
}
