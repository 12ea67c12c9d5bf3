/*
 * Minimal filterable list contract: live FilterList fetch state, a retry action and the filter's
 * text model.
 */
package il.co.jaldaza.cemeterynavigation.ui.patterns

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.mobile.utils.fetch.Fetch

interface FilterListSimpleModel<T> {
    val list: LiveData<Fetch<FilterListRetriable.FilterList<T>>>
    fun retry()
    val filterTextEdit: TextEditModel
}
