/*
 * Supplies a deceased record's burial date for writing; null passes through unchanged.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.MultiDate

internal object BurialDateGetter : (Deceased) -> MultiDate? {
   override fun invoke(deceased: Deceased) = deceased.burialDate
}
