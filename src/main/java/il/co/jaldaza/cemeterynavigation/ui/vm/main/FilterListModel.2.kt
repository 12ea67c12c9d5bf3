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
import il.co.jaldaza.kmp.reactive.autoRetryableBy
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.HistoryListModel(): FilterListRetriable<ShortenedDeceased> =
    FilterListModel.fromRetriableMap(
        autoRetryableBy {
            inject<HistoryRepository>().getHistoryLive()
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

fun CoroutineScope.FavoritesListModel(): FilterListRetriable<DeceasedWithReminder> =
    FilterListModel.fromRetriableMap(
        autoRetryableBy {
            inject<FavoritesRepository>().getMergeFavorite()
        },
        { favorite: Favorite ->
            (favorite.entity as? Deceased)
                ?.let {
                    DeceasedWithReminder(
                        deceased = it,
                        isReminderSet = (favorite.reminder != null)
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

fun CoroutineScope.FuneralsListModel(): FilterListRetriable<ShortenedDeceased> {
    val repo = inject<DataRepo>()
    val regionRetriable = autoRetryableBy(
        inject<ServiceRegionManager>().activeRegionId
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
 * Returns a fresh pass-through function typed for each call site.
 */
private fun <T> identity(): (T) -> T = { it }
