/*
 * Getter lambda for a Deceased's funeral flag, which is non-nullable, unlike the location flag.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased

internal val deceasedIsFuneral: (Deceased) -> Boolean = { it.isFuneral }
