/*
 * Maps one database row to the entity stored in its entity column, reading it through Columns
 * itself rather than a passed-in instance.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.ColumnsReaderScope

internal object HistoryEntityReader : (ColumnsReaderScope) -> Entity {

    override fun invoke(columnsScope: ColumnsReaderScope) = columnsScope.read(Columns.entity)
}
