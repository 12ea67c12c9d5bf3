/*
 * Wraps a string in AppURL, with the same body as imageUrlFromString and hevraKadishaLogoUrl.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.navigation.data.AppURL

internal val thumbnailUrlFromString: (String) -> AppURL = { AppURL(it) }
