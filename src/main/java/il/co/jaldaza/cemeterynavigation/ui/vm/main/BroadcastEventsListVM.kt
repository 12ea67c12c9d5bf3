/*
 * Exposes the broadcast events for the active service region as a filterable list, plus a second
 * list whose items come from a caller-supplied transform. Region changes feed a new live resource
 * into a holder. Its state flows through switchMap into the filter model and the typed item list.
 * Retry and refresh go to whichever resource is current at call time.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.main

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventSummary
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastRepo
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.live.BroadcastLiveRepo
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.live.Resource
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.cemeterynavigation.services.serviceArea.ServiceRegionManager
import il.co.jaldaza.cemeterynavigation.ui.patterns.FilterListRetriable
import il.co.jaldaza.cemeterynavigation.ui.patterns.FilterListSimpleModel
import il.co.jaldaza.cemeterynavigation.ui.patterns.TextEditModel
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.orConst
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

class BroadcastEventsListVM : BaseViewModel() {
    private val repo: BroadcastRepo = inject(BroadcastRepo)

    private val regionId: LiveData<RegionId?> = inject(ServiceRegionManager).activeRegionId

    /**
     * Null until the first region emission arrives in init. Each later emission replaces the
     * resource entirely.
     */
    private val retryableLive: Mutable<Resource<List<BroadcastEventSummary>>?> =
        MutableLiveData(null)

    /**
     * With no resource yet, the state is a successful empty list rather than loading. switchMap
     * follows only the newest resource's state.
     */
    private val retryable_state: LiveData<Fetch<List<BroadcastEventSummary>>> =
        retryableLive.switchMap { resource -> resource?.state.orConst(Success(emptyList())) }

    /**
     * Because the null-resource state counts as Success, this is true before any region is
     * observed and false while a resource loads or fails.
     */
    val createEventVisible = retryable_state.map { fetch ->
        fetch is Success
    }

    /**
     * The lambda supplies the fields each summary is filtered by. A summary without a deceased
     * contributes null names and only its title.
     */
    val events = FilterListModel.fromRetriable(
        Retryable(
            state = retryable_state,
            retry = { retryableLive.value?.retry() },
        )
    ) { summary ->
        arrayOf(
            summary.deceased?.firstName,
            summary.deceased?.lastName,
            summary.title,
        )
    }

    /**
     * Null until setEventItemsTransform is called. Until then every item in eventsItems maps to a
     * constant null.
     */
    private val eventItemsTransform: Mutable<((BroadcastEventSummary) -> LiveData<*>)?> = MutableLiveData(null)

    // Strong typed list items. Transform the base list items into strongly typed list items, using the current transform given.
    @Suppress("UNCHECKED_CAST")
    val eventsItems: FilterListSimpleModel<*> = object : FilterListSimpleModel<Any?> {
        override val filterTextEdit: TextEditModel
            get() = events.filterTextEdit

        override fun retry() {
            events.retry()
        }

        // Loading and Failure pass through unchanged. Success is rebuilt whenever the transform or
        // any item's LiveData changes, and the originalListIsEmpty flag is kept from the base
        // list.
        override val list: LiveData<Fetch<FilterListRetriable.FilterList<Any?>>> =
            events.list.switchMap { f ->
                when (f) {
                    is Loading -> ConstLiveData(f)
                    is Failure -> ConstLiveData(f)
                    is Success -> eventItemsTransform.switchMap { transform ->
                        val list = f.result.filtered
                        list
                            .map { item ->
                                val futureItem: LiveData<*> = transform?.invoke(item).orConst(null)
                                futureItem
                            }
                            .combine()
                            .map { futureItems ->
                                Success(FilterListRetriable.FilterList(f.result.originalListIsEmpty, futureItems))
                            }
                    }
                }
            }
    }

    /**
     * Each region value, including null, is passed to resourceEvents along with the user id. The
     * result is replaced for the lifetime of the view model.
     */
    init {
        regionId.observe(viewModelLifetime) { regionId ->
            retryableLive.value =
                inject(BroadcastLiveRepo).resourceEvents(repo.userIdOrThrow, regionId)
        }
    }

    /**
     * Has no effect before the first resource is set.
     */
    fun forceRefreshEvents() {
        retryableLive.value?.forceRefresh()
    }

    fun setEventItemsTransform(transform: (BroadcastEventSummary) -> LiveData<*>) {
        eventItemsTransform.value = transform
    }
}
