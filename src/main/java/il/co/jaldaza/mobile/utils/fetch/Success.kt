/*
 * Finished Fetch holding a result, printed as Success(value).
 */
package il.co.jaldaza.mobile.utils.fetch

data class Success<out T>(override val /* val, not var */ result: T) : Try<T>() {

    override fun toString(): String =
            "Success($result)"
}
