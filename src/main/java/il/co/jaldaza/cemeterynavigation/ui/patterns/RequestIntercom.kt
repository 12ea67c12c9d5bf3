/*
 * Lets a suspending caller hand a parameter to whoever watches request and wait for the answer.
 * The request function publishes one pending Request in live data, and respond, fail or
 * cancellation each clears it through removeRequest before the caller goes on.
 */
package il.co.jaldaza.cemeterynavigation.ui.patterns

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import kotlinx.coroutines.suspendCancellableCoroutine

class RequestIntercom<T, R> : Intercom<T, R> {
    private val _request = MutableLiveData<Intercom.Request<T, R>?>(null)
    override val request: LiveData<Intercom.Request<T, R>?>
        get() = _request

    suspend fun request(data: T): R {
        // A second request while one is pending throws IllegalStateException at once instead of
        // replacing the first.
        check(_request.value == null) { "a request is already exists." }
        return suspendCancellableCoroutine { cont ->
            val request = object : Intercom.Request<T, R> {
                override val parameter: T
                    get() = data

                override fun respond(response: R) = resumeWith(Result.success(response))
                override fun fail(exception: Throwable) = resumeWith(Result.failure(exception))

                // Clears the pending request before resuming the caller.
                fun resumeWith(result: Result<R>) {
                    removeRequest(this)
                    cont.resumeWith(result)
                }
            }
            _request.value = request
            cont.invokeOnCancellation { removeRequest(request) }
        }
    }

    private fun removeRequest(request: Any) {
        // Answering a request twice, or answering it after cancellation, fails this check, because
        // the slot is null by then.
        check(_request.value === request) { "cancelRequest on wrong continuation." }
        _request.value = null
    }
}
