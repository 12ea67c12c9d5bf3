package il.co.jaldaza.cemeterynavigation.ui.views

/** A [RuntimeException] wrapping another [Throwable].

 * @param cause
 *      The [Throwable] to be wrapped by the [ViewedException].
 */
internal class ViewedException(cause: Throwable) : RuntimeException(cause)
