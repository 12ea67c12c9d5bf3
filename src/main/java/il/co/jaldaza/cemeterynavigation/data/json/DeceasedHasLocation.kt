/*
 * Getter lambda for a Deceased's location flag, which may be null rather than true or false.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased

internal val deceasedHasLocation: (Deceased) -> Boolean? = { it.hasLocation }
