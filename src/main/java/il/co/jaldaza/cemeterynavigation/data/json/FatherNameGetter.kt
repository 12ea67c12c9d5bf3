package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased

/**
 * Supplies the father's name for writing; null when unknown.
 */
internal object FatherNameGetter : (Deceased) -> String? {
   override fun invoke(deceased: Deceased) = deceased.fatherName
}
