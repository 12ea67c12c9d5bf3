/*
 * A single-method function interface that maps one Float to another, such as a compass-reading
 * filter.
 */
package il.co.jaldaza.cemeterynavigation.android.location

fun interface FloatComputer {
    fun invoke(value: Float): Float
}
