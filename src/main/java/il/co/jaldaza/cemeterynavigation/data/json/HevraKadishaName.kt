/*
 * Getter lambda returning a HevraKadisha's name for the "name" property.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.HevraKadisha

internal val hevraKadishaName: (HevraKadisha) -> String = { it.name }
