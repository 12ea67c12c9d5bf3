/*
 * Reads single columns or whole nested readers within one row.
 */
package il.co.jaldaza.cemeterynavigation.utils.sqldelight

interface ColumnsReaderScope {

    fun <T> read(column: Column<T>): T

    fun <T> read(reader: ColumnsReader<T>): T

}
