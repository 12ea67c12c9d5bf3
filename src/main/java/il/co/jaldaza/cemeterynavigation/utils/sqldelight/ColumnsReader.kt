/*
 * Maps a fixed, ordered set of columns to a result. queryColumns builds the select list, and
 * readFrom runs the read lambda against a cursor row.
 */
package il.co.jaldaza.cemeterynavigation.utils.sqldelight

import com.squareup.sqldelight.db.SqlCursor

class ColumnsReader<R>(
    columns: Array<Column<*>>,
    private val read: ColumnsReaderScope.() -> R,
) {

    val columns: List<Column<*>> = columns.asList()
    /**
     * Joined with ", ", so columns "id" and "name" give "id, name".
     */
    val queryColumns = columns.joinToString { it.name }

    private operator fun <T> SqlCursor.get(column: Column<T>): T {
        // The cursor index is the column's position in this list, which matches the order in
        // queryColumns. Lookup uses data-class equality, so a duplicate resolves to its first
        // position.
        val index = columns.indexOf(column)
        require(index >= 0) { "Column ${column.name} is not on this columns-set." }
        @Suppress("UNCHECKED_CAST") val getter = column.getter as AbstractSqlCursorGetter<T>
        return getter.getFrom(cursor = this, index)
    }

    fun readFrom(cursor: SqlCursor): R = read(object : ColumnsReaderScope {
        override fun <T> read(column: Column<T>): T = cursor[column]

        // A nested reader reads the same cursor row using its own column positions.
        override fun <T> read(reader: ColumnsReader<T>): T = reader.readFrom(cursor)
    })

}
