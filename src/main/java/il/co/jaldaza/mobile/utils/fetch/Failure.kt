/*
 * Finished Fetch holding the caught error; its result is always null.
 */
package il.co.jaldaza.mobile.utils.fetch

data class Failure(val error: Throwable) : Try<Nothing>() {

    override val result: Nothing?
        get() = null
}
