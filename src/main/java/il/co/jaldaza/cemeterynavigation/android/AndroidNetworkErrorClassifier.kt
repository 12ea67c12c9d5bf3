/*
 * Decides whether a failure is a connectivity problem by walking the throwable and its chain of
 * causes and matching known network exception types. `messageForNetworkError` always returns null.
 */
package il.co.jaldaza.cemeterynavigation.android

import com.google.android.gms.common.api.ApiException

import il.co.jaldaza.cemeterynavigation.services.restapi.IOWebException
import il.co.jaldaza.cemeterynavigation.ui.NetworkErrorClassifier

import java.io.EOFException
import java.net.SocketException
import java.net.UnknownHostException

class AndroidNetworkErrorClassifier : NetworkErrorClassifier {

    override fun isNetworkError(error: Throwable): Boolean {
        // One matching link anywhere in the chain is enough. For example, a wrapper whose cause is
        // `UnknownHostException` matches on the second link. An `IOWebException` counts unless its
        // direct cause is an `EOFException`.
        return getCausesHierarchy(error)
            .any { throwable ->
                (throwable is ApiException && throwable.isNetworkError) ||
                    (throwable is IOWebException && throwable.cause !is EOFException) ||
                    throwable is UnknownHostException ||
                    throwable is SocketException
            }
    }

    override fun messageForNetworkError(error: Throwable): String? {
        return null
    }

    /**
     * Starts with the throwable itself and follows `cause` until it is null.
     */
    private fun getCausesHierarchy(throwable: Throwable): Sequence<Throwable> =
        generateSequence<Throwable>(throwable, Throwable::cause)

    // Status codes treated as connectivity failures
    private val ApiException.isNetworkError
        get() = statusCode == 7 ||
            statusCode == 15
}
