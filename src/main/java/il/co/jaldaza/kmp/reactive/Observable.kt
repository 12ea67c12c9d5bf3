/*
 * A source that delivers values of T to an action registered together with a Lifetime.
 */
package il.co.jaldaza.kmp.reactive

interface Observable<out T> {
    fun subscribe(lifetime: Lifetime, action: (T) -> Unit)
}
