/*
 * Getter lambda returning a Deceased's funeral time, which may be null.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.kmp.time.LocalTime

internal val deceasedFuneralTime: (Deceased) -> LocalTime? = { it.funeralTime }
