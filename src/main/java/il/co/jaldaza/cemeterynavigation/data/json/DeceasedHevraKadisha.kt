package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.HevraKadisha

/**
 * Accessor for the non-null burial society, serialized with its own object schema.
 */
internal val deceasedHevraKadisha: (Deceased) -> HevraKadisha = { it.hevraKadisha }
