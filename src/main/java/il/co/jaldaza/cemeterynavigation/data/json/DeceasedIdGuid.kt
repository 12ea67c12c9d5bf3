/*
 * Getter lambda returning the guid string held inside a DeceasedId.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.DeceasedId

internal val deceasedIdGuid: (DeceasedId) -> String = { it.guid }
