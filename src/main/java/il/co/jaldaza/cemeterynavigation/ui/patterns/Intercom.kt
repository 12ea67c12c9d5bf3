/*
 * Publishes a nullable pending request that a responder reads and then answers with respond or
 * fail.
 */
package il.co.jaldaza.cemeterynavigation.ui.patterns

import il.co.jaldaza.kmp.reactive.LiveData

interface Intercom<T, R> {
    val request: LiveData<Request<T, R>?>

    interface Request<T, R> {
        fun respond(response: R)
        fun fail(exception: Throwable)
        val parameter: T
    }
}
