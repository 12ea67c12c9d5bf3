/*
 * Models a retryable, filterable list whose state is a Fetch of FilterList, which carries the
 * filtered items and whether the unfiltered source was empty. Both state and filteredList are
 * derived from list. On Success, filteredList takes out the items, and it passes Loading and
 * Failure unchanged. A private map extension builds a view with transformed items that shares the
 * source's text edit model and forwards retry to it.
 */
package il.co.jaldaza.cemeterynavigation.ui.patterns

import il.co.jaldaza.cemeterynavigation.ui.patterns.FilterListRetriable.FilterList
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

interface FilterListRetriable<T> : Retryable<FilterListRetriable.FilterList<T>>, FilterListSimpleModel<T> {
    class FilterList<T>(val originalListIsEmpty: Boolean, val filtered: List<T>)

    override val state: LiveData<Fetch<FilterListRetriable.FilterList<T>>>
        get() = list

    override val filterTextEdit: TextEditModel

    val filteredList: LiveData<Fetch<List<T>>>
        get() = list.map {
            when (it) {
                is Success -> Success(it.result.filtered)
                is Loading -> it
                is Failure -> it
            }
        }

    override fun retry()
}

private fun <T, R> FilterList<T>.map(map: (T) -> R) =
    FilterList(originalListIsEmpty, filtered.map(map))

private fun <T, R> FilterListRetriable<T>.map(
    map: (T) -> R
): FilterListRetriable<R> = object :
    FilterListRetriable<R> {
    override val filterTextEdit: TextEditModel = this@map.filterTextEdit
    // Only Success results change, and originalListIsEmpty is copied over unchanged.
    override val list: LiveData<Fetch<FilterList<R>>> =
        this@map.list.map {
            when (it) {
                is Success -> Success(it.result.map(map))
                is Loading -> it
                is Failure -> it
            }
        }

    override fun retry() {
        this@map.retry()
    }
}
