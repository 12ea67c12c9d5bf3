/*
 * Getter lambda returning the DeceasedId stored on a Deceased; never null.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId

internal val deceasedGuid: (Deceased) -> DeceasedId = { it.id }
