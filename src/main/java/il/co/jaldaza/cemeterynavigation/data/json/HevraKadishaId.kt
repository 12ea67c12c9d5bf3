/*
 * Getter lambda returning a HevraKadisha's id, read by the schema's "id" property.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.HevraKadisha
import il.co.jaldaza.cemeterynavigation.data.HevraKadishaId

internal val hevraKadishaId: (HevraKadisha) -> HevraKadishaId = { it.id }
