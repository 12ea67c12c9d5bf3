/*
 * Reads a row into its entity id, paired with the outcome of reading its entity.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.ColumnsReaderScope

internal class StoredEntityPairReader(
    private val columns: Columns

) : (ColumnsReaderScope) -> Pair<Id, Result<Entity>> {

    /**
     * If reading the entity throws, it becomes a failed Result, and the id is still returned.
     */
    override fun invoke(columnsScope: ColumnsReaderScope) = Pair(first = columnsScope.read(columns.entityId), second = runCatching { columnsScope.read(columns.entity) })
}
