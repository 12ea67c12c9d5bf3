/*
 * An Observable whose subscribe ignores the action, so no value is ever delivered.
 */
package il.co.jaldaza.kmp.reactive

object NeverObservable: Observable<Nothing> {
    override fun subscribe(lifetime: Lifetime, action: (Nothing) -> Unit) {
    }
}
