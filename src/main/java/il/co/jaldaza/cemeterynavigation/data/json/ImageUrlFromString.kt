/*
 * Wraps a string in AppURL, and its body is identical to thumbnailUrlFromString.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.navigation.data.AppURL

internal val imageUrlFromString: (String) -> AppURL = { AppURL(it) }
