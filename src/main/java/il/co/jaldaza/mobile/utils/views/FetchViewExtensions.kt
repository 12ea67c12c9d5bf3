/*
 * Maps a Fetch state onto a FetchViewInterface. Loading shows the loading view, Failure shows its
 * error, and Success shows the content, or the empty message for an empty collection, before
 * passing the result to the optional ifSuccess callback.
 */
package il.co.jaldaza.mobile.utils.views

import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

fun <T> FetchViewInterface.showItem(fetch: Fetch<T>, ifSuccess: (T) -> Unit = {}) {
    when(fetch) {
        is Loading -> showLoading()
        is Failure -> showError(fetch.error)
        is Success -> {
            showContent()
            ifSuccess(fetch.result)
        }
    }
}

fun <T : Collection<*>> FetchViewInterface.showList(fetch: Fetch<T>, ifSuccess: (T) -> Unit = {}) {
    showItemOrEmpty(fetch, Collection<*>::isEmpty, ifSuccess)
}

private fun <T> FetchViewInterface.showItemOrEmpty(fetch: Fetch<T>, isEmpty: (T) -> Boolean, ifSuccess: (T) -> Unit = {}) {
    when(fetch) {
        is Loading -> showLoading()
        is Failure -> showError(fetch.error)
        is Success -> {
            val result = fetch.result
            if(isEmpty(result))
                showEmptyMessage()
            else
                showContent()
            // ifSuccess runs even when the empty message is shown, so callers still receive the
            // empty result.
            ifSuccess(result)
        }
    }
}

fun FetchViewInterface.showList(list: Collection<*>) = showList(Success(list))
