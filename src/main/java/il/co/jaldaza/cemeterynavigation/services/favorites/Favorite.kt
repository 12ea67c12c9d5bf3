/*
 * Pairs an entity with an optional reminder for the favorites services.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites

import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased

data class Favorite(
    val entity: Entity,
    val reminder: DeceasedReminder? = null,
) {
    init {
        // require throws IllegalArgumentException unless the reminder is null or the entity is a
        // ShortenedDeceased.
        require(reminder == null || entity is ShortenedDeceased) {
            "entity with reminder must be a Deceased. accepted: $entity"
        }
    }
}
