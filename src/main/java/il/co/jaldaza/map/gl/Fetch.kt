package il.co.jaldaza.map.gl

/**
 * State of one asynchronous load.
 */
internal sealed class Fetch<out T> {
    object Loading : Fetch<Nothing>()
    object Failure : Fetch<Nothing>()
    class Success<out T>(val value: T) : Fetch<T>()
}
