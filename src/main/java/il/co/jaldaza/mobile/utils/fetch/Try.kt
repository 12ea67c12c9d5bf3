/*
 * Finished Fetch states only: Success or Failure, never Loading.
 */
package il.co.jaldaza.mobile.utils.fetch

sealed class Try<out T> : Fetch<T>()
