package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased

/**
 * Supplies the funeral place name for writing; null when none is recorded.
 */
internal object FuneralPlaceNameGetter : (Deceased) -> String? {
   override fun invoke(deceased: Deceased) = deceased.funeralPlaceName
}
