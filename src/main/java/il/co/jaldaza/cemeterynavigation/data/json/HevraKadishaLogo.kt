/*
 * Getter lambda reading a HevraKadisha's optional logo URL for serialization.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.HevraKadisha
import il.co.jaldaza.navigation.data.AppURL

internal val hevraKadishaLogo: (HevraKadisha) -> AppURL? = { it.logo }
