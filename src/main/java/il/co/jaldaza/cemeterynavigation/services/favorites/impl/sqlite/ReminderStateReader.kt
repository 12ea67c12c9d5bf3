/*
 * Reads a row into a reminder state that pairs a favorite with its last notified time.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.cemeterynavigation.services.favorites.ReminderRepository
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.ColumnsReaderScope

internal class ReminderStateReader(
    private val columns: Columns,

    private val database: FavoritesSqlDatabase

) : (ColumnsReaderScope) -> ReminderRepository.ReminderState? {

    /**
     * The result is null unless lastNotifiedTime is non-null and the favorite read from the row
     * has a reminder set.
     */
    override fun invoke(columnsScope: ColumnsReaderScope) = columnsScope.read(columns.lastNotifiedTime)?.let { lastNotifiedTime ->

        columnsScope.read(database.favoritesColumns).takeIf { it.reminder != null }?.let { favorite ->

            ReminderRepository.ReminderState(favorite, lastNotifiedTime)
        }
    }
}
