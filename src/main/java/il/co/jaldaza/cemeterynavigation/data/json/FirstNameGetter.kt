/*
 * Supplies a deceased record's first name for writing; never null.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased

internal object FirstNameGetter : (Deceased) -> String {
   override fun invoke(deceased: Deceased) = deceased.firstName
}
