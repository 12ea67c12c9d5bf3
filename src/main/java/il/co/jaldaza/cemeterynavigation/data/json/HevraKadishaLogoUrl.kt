/*
 * Wraps a raw string in AppURL when a logo value is parsed.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.navigation.data.AppURL

internal val hevraKadishaLogoUrl: (String) -> AppURL = { AppURL(it) }
