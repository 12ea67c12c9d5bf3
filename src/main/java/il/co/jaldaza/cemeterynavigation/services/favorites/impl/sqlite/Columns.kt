/*
 * Declares the named columns and per-column cursor readers used when reading favorites rows from
 * SQLite.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.Column
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.SqlCursorGetter
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.map
import il.co.jaldaza.kmp.time.LocalDateTime

internal object Columns {
    val entityId: Column<Id> = Column("entityId", EntityIdGetter)
    /**
     * Read as int; null handling depends on SqlCursorGetter.Int.
     */
    val reminder_daysBefore = Column("reminder_daysBefore", SqlCursorGetter.Int)
    /**
     * Uses the same reader as reminder_daysBefore.
     */
    val reminder_daysFrequency = Column("reminder_daysFrequency", SqlCursorGetter.Int)
    /**
     * Reads the column as text and parses it into a LocalDateTime; a null string stays null rather
     * than being parsed.
     */
    val lastNotifiedTime = Column("lastNotifiedTime", SqlCursorGetter.String.map {
        it?.let { LocalDateTime.parse(it) }
    })
    val entity: Column<Entity> = Column("entity", EntityGetter)
}
