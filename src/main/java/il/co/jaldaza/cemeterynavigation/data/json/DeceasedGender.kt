/*
 * Getter lambda exposing a Deceased's gender, which may be null.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.Gender

internal val deceasedGender: (Deceased) -> Gender? = { it.gender }
