/*
 * Runs raw SQL with positional parameters on a SqlDriver and collects cursor rows into lists. Both
 * execute helpers pass their parameter array to bindParameters, which binds each element by its
 * runtime type at 1-based positions. readAll drains a cursor and always closes it. The getter
 * factories turn lambdas into column readers that read by index.
 */
package il.co.jaldaza.cemeterynavigation.utils.sqldelight

import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.db.SqlPreparedStatement

fun SqlDriver.execute(sql: String, parameters: Array<Any?> = emptyArray()) {
    // The message is built in a lambda, so the join only runs if logSql calls it.
    logSql { "$sql, PARAMETERS: ${if (parameters.isEmpty()) "<none>" else parameters.joinToString()}" }
    execute(null, sql, parameters.size) {
        bindParameters(parameters)
    }
}

fun SqlDriver.executeQuery(
    sql: String,
    parameters: Array<Any?> = emptyArray()
): SqlCursor {
    logSql { "query, $sql, PARAMETERS: ${parameters.joinToString()}" }
    return executeQuery(null, sql, parameters.size) {
        bindParameters(parameters)
    }
}

private fun SqlPreparedStatement.bindParameters(
    parameters: Array<out Any?>
) {
    parameters.forEachIndexed { index, parameter ->
        // Statement parameters are 1-based
        val i = index + 1
        // Int and Long bind as Long, Boolean as 1 or 0, and Float and Double as Double; null or
        // any other type, such as Short, throws.
        when (parameter) {

            is String -> bindString(i, parameter)

            is Int, is Long -> bindLong(i, (parameter as Number).toLong())

            is Boolean -> bindLong(i, if (parameter) 1 else 0)

            is Double, is Float -> bindDouble(i, (parameter as Number).toDouble())

            is ByteArray -> bindBytes(i, parameter)

            else -> throw IllegalArgumentException("Cannot bind parameter type. parameter: $parameter")
        }
    }
}

/**
 * Closes the cursor in finally, so it is released even if read throws; an empty cursor gives an
 * empty list.
 */
inline fun <R> SqlCursor.readAll(read: (SqlCursor) -> R): List<R> =
    try
    {
        mutableListOf<R>().apply {
            while (next())
            {
                add(read(this@readAll))
            }
        }
    }
    finally
    {
        close()
    }

fun <R> SqlCursor.readAll(columns: ColumnsReader<R>): List<R> =
    try
    {
        mutableListOf<R>().apply {
            while (next())
            {
                add(columns.readFrom(this@readAll))
            }
        }
    }
    finally
    {
        close()
    }

/**
 * Marked crossinline because get is captured inside the anonymous getter rather than called
 * inline.
 */
private inline fun <T> SqlCursorGetter(crossinline get: (SqlCursor, Int) -> T): SqlCursorGetter<T> =
    object : AbstractSqlCursorGetter<T>()
    {
        override fun getFrom(cursor: SqlCursor, index: Int): T = get(cursor, index)
    }

fun <T, R> SqlCursorGetter<out T>.map(transform: (T) -> R): SqlCursorGetter<R> =
    object : AbstractSqlCursorGetter<R>()
    {
        override fun getFrom(cursor: SqlCursor, index: Int): R =
            transform(this@map.getFrom(cursor, index))
    }

//~ Logging ~~
private fun logSql(string: () -> String)
{
    // Logging is currently disabled.
}
