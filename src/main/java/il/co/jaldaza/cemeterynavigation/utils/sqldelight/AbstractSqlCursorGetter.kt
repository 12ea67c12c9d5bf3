/*
 * The base class that each getter in SqlCursorGetter's companion extends.
 */
package il.co.jaldaza.cemeterynavigation.utils.sqldelight

internal abstract class AbstractSqlCursorGetter<T : Any?> : SqlCursorGetter<T>() {

}
