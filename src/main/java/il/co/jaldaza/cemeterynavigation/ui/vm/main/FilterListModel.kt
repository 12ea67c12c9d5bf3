/*
 * Adds a text filter to a loading list source. Each source fetch is combined with the current
 * filter text. A successful list is mapped item by item and narrowed by filterByWordsFunc, while
 * loading and failure states pass through unchanged. Retry calls a supplied refresh callback.
 * Three scope-bound factories build the history, favorites and funerals lists from repositories,
 * and each chooses which fields the filter searches.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.main

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.favorites.Favorite
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.HistoryRepository
import il.co.jaldaza.cemeterynavigation.services.serviceArea.ServiceRegionManager
import il.co.jaldaza.cemeterynavigation.ui.patterns.FilterListRetriable
import il.co.jaldaza.cemeterynavigation.ui.patterns.MutableTextEditModel
import il.co.jaldaza.cemeterynavigation.ui.patterns.TextEditModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.autoRetryableBy
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import kotlinx.coroutines.CoroutineScope

/**
 * S is the source item type and T is the result type. map may return null to drop an item, and
 * getFilterStrings names the fields of T that are searched.
 */
open class FilterListModel<S, T : Any>(
    listLive: LiveData<out Fetch<out List<S>>>,
    private val map: (S) -> T?,
    private val refresh: () -> Unit = {},
    private val getFilterStrings: (T) -> Array<CharSequence?>,
    private val name: String? = null,
) : FilterListRetriable<T> {

    companion object {
        fun <T : Any> fromRetriable(
            retriable: Retryable<out List<T>>,
            name: String? = null,
            getFilterStrings: (T) -> Array<CharSequence?>,
        ) = fromRetriableMap(retriable, { it }, getFilterStrings, name)

        fun <T, R : Any> fromRetriable(
            retriable: Retryable<out List<T>>,
            getFilterStrings: (R) -> Array<CharSequence?>,
            name: String? = null,
            map: (T) -> R?,
        ) = FilterListModel(retriable.state, map, retriable::retry, getFilterStrings, name)

        /**
         * Every factory uses the retriable's state as the source and its retry as refresh.
         */
        fun <S, T : Any> fromRetriableMap(
            retriable: Retryable<out List<S>>,
            map: (S) -> T?,
            getFilterStrings: (T) -> Array<CharSequence?>,
            name: String? = null,
        ) = FilterListModel(retriable.state, map, retriable::retry, getFilterStrings, name)
    }

    private val _filterTextEdit = MutableTextEditModel()
    override val filterTextEdit: TextEditModel = _filterTextEdit

    // The lambda receives the latest source fetch and filter text, and it rebuilds the predicate
    // every time it runs.
    override val list = listLive.combine(_filterTextEdit.liveText) { favoritesFetch, filterText ->
        when (favoritesFetch) {
            is Loading -> favoritesFetch
            is Failure -> favoritesFetch
            is Success -> {
                val favorites = favoritesFetch.result
                val filterFunc = filterByWordsFunc(filterText, getFilterStrings)
                // Mapping happens before filtering, so the search runs on T and items mapped to
                // null never reach the predicate.
                val filtered = favorites.mapNotNull { favorite -> map(favorite)?.takeIf { filterFunc(it) } }
                // The flag records whether the source list was empty before mapping and filtering,
                // so it stays false when the text filters out every item.
                Success(FilterListRetriable.FilterList(favorites.isEmpty(), filtered))
            }
        }
    }

    // This calls the refresh callback, whose default does nothing.
    override fun retry() = refresh()

    // A named instance prints its name; an unnamed one falls back to the default object string.
    override fun toString() =
        if (name == null) super.toString() else "FilterListModel($name)"
}

/**
 * The safe cast drops history entries that are not Deceased, and the rest are searched by first,
 * last, father, mother and cemetery names.
 */
fun CoroutineScope.HistoryListModel(): FilterListRetriable<ShortenedDeceased> =
    FilterListModel.fromRetriableMap(
        autoRetryableBy {
            inject(HistoryRepository).getHistoryLive()
        },
        { it as? Deceased },
        {
            arrayOf(
                it.firstName,
                it.lastName,
                it.fatherName,
                it.motherName,
                it.cemeteryName
            )
        },
        "HistoryListModel"

    )

/**
 * Favorites whose entity is not Deceased are dropped, and hasReminder is true whenever a reminder
 * is present.
 */
fun CoroutineScope.FavoritesListModel(): FilterListRetriable<DeceasedWithReminder> =
    FilterListModel.fromRetriableMap(
        autoRetryableBy {
            inject(FavoritesRepository).getMergeFavorite()
        },
        { favorite: Favorite ->
            (favorite.entity as? Deceased)
                ?.let {
                    DeceasedWithReminder(
                        deceased = it,
                        hasReminder = (favorite.reminder != null)
                    )
                }
        },
        {
            val deceased = it.deceased
            arrayOf(
                deceased.firstName,
                deceased.lastName,
                deceased.fatherName,
                deceased.motherName,
                deceased.cemeteryName
            )
        },
        "FavoritesListModel"
    )

/**
 * A null active region id gives an empty list without calling getFunerals, and funerals are
 * searched only by first, last and cemetery names.
 */
fun CoroutineScope.FuneralsListModel(): FilterListRetriable<ShortenedDeceased> {
    val repo = inject(DataRepo)
    val regionRetriable = autoRetryableBy(
        inject(ServiceRegionManager).activeRegionId
    ) { id ->
        id?.let { repo.getFunerals(id) }.orEmpty()
    }
    return FilterListModel.fromRetriable(
        regionRetriable,
        {
            arrayOf(
                it.firstName,
                it.lastName,
                it.cemeteryName
            )
        },
        "FuneralsListModel",
        identity()
    )
}

/**
 * This is a pass-through map, so it never returns null and keeps every item.
 */
private fun <T> identity(): (T) -> T = { it }
