/*
 * A Retryable whose computation takes an input, supplied through update() or refresh().
 */
package il.co.jaldaza.kmp.reactive

interface InputRetryable<in T, out R> : Retryable<R> {
    fun update(input: T)
    fun refresh(input: T)
}
