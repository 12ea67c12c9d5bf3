/*
 * Pairs a selected column name with the getter that reads it.
 */
package il.co.jaldaza.cemeterynavigation.utils.sqldelight

data class Column<T>(
    val name: String,
    val getter: SqlCursorGetter<T>,
)
