/*
 * Builds a DeceasedId from a string by passing it to the constructor.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.DeceasedId

internal val deceasedIdFromString: (String) -> DeceasedId = ::DeceasedId
