/*
 * Builds a Favorite from one database row, using the given columns.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.cemeterynavigation.services.favorites.Favorite
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.ColumnsReaderScope

internal class FavoriteReader(
    private val columns: Columns

) : (ColumnsReaderScope) -> Favorite {

    override fun invoke(columnsScope: ColumnsReaderScope) = Favorite(
        reminder = columnsScope.read(columns.reminder_daysFrequency)?.let {

            columnsScope.read(columns.reminder_daysBefore)?.let { daysBefore ->

                DeceasedReminder(daysBefore, it)
            }
        },
        entity = columnsScope.read(columns.entity)
    )
}
