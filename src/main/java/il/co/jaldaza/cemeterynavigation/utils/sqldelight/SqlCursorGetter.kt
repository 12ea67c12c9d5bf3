/*
 * A closed set of typed getters that read a value from a cursor by column index. Each getter in
 * the companion returns null when the cursor gives null.
 */
package il.co.jaldaza.cemeterynavigation.utils.sqldelight

import com.squareup.sqldelight.db.SqlCursor

sealed class SqlCursorGetter<out T : Any?> {

    abstract fun getFrom(cursor: SqlCursor, index: Int): T

    companion object {

        val Int: SqlCursorGetter<Int?> = object : AbstractSqlCursorGetter<Int?>() {
            // Reads a Long and narrows it, so values outside the Int range wrap: 4294967297
            // becomes 1.
            override fun getFrom(cursor: SqlCursor, index: Int): Int? = cursor.getLong(index)?.toInt()
        }

        val String: SqlCursorGetter<String?> = object : AbstractSqlCursorGetter<String?>() {
            override fun getFrom(cursor: SqlCursor, index: Int): String? = cursor.getString(index)
        }

        val Bytes: SqlCursorGetter<ByteArray?> = object : AbstractSqlCursorGetter<ByteArray?>() {
            override fun getFrom(cursor: SqlCursor, index: Int): ByteArray? = cursor.getBytes(index)
        }

    }

}
