/*
 * Returns a place reference's id when it is a DeceasedId, and null for any other id type.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.navigation.data.IdPlaceReference

internal val deceasedIdOrNull: (IdPlaceReference) -> DeceasedId? get() = {
    val id = it.id
    if (id is DeceasedId) {
        id
    } else {
        null
    }
}
