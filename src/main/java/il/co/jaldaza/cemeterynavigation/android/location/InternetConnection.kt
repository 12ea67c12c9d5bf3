/*
 * Answers whether a network is available by caching the last answer from ConnectivityManager. It
 * queries again when the cache is stale or a refresh is forced.
 */
package il.co.jaldaza.cemeterynavigation.android.location

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

import il.co.jaldaza.cemeterynavigation.ui.Application

internal class InternetConnection(context: Context) {

    private fun isInternetConnected(): Boolean {
        val manager: ConnectivityManager =
            Application.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val status = manager.activeNetworkInfo ?: return false
        // CONNECTING counts as available, and any state other than the two disconnected ones is
        // also treated as available.
        return when (status.state) {
            NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTING -> true
            NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTING -> false
            else -> true
        }
    }

    private var lastTimeInternetConnectionChecked = 0L
    private var internetConnectionAvailable = true

    // Re-checks the connection at most every 15 seconds unless an update is requested
    @JvmOverloads
    fun isInternetConnectionAvailable(update: Boolean = false) : Boolean {
        val now = System.currentTimeMillis()
        // The starting timestamp of 0 forces a query on the first call, and a negative gap after a
        // backwards clock change also falls outside the range. For example, if the check ran at
        // 1000 ms, a call at 10000 ms reuses the cached answer.
        if (now - lastTimeInternetConnectionChecked !in 0..15_000L || update) {
            internetConnectionAvailable = isInternetConnected()
            lastTimeInternetConnectionChecked = now
        }
        return internetConnectionAvailable
    }
}
