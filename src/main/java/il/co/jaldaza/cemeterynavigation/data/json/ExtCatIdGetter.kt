/*
 * Supplies a deceased record's extCatId for writing; null when absent.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased

internal object ExtCatIdGetter : (Deceased) -> String? {
   override fun invoke(deceased: Deceased) = deceased.extCatId
}
