package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.HevraKadisha

/**
 * Accessor for the burial society, null when unknown, serialized with its own object schema.
 */
internal val deceasedHevraKadisha: (Deceased) -> HevraKadisha? = { it.hevraKadisha }
