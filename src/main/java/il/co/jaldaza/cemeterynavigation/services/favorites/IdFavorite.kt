/*
 * Lighter favorite form holding only an id and optional reminder.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites

import il.co.jaldaza.cemeterynavigation.data.Id

data class IdFavorite(
    val id: Id,
    val reminder: DeceasedReminder? = null,
)
