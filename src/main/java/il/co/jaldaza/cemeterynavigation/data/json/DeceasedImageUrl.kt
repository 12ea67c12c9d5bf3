/*
 * Getter lambda for a Deceased's full image URL, which may be null.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.navigation.data.AppURL

internal val deceasedImageUrl: (Deceased) -> AppURL? = { it.imageUrl }
