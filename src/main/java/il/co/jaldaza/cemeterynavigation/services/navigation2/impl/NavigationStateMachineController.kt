/*
 * Runs a navigation state machine by feeding each input through NavigationAlgorithm.next, storing
 * the new state, logging the input and passing the output to onNext. When the state turns active,
 * a coroutine collects location signals and feeds them back in as inputs; when it turns inactive,
 * that job is cancelled. A deviating state publishes its concrete query into deviationQueryLive,
 * whose observer launches a route calculation and exposes its progress through
 * recalculationStateLive. A successful calculation re-enters next() with EventRecalcResult, so
 * transitions, signal collection and recalculation all share state and lastSignal.
 */
package il.co.jaldaza.cemeterynavigation.services.navigation2.impl

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.services.navigation2.RecalculationState
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.collect
import il.co.jaldaza.kmp.reactive.distinct
import il.co.jaldaza.kmp.reactive.observeLifetimed
import il.co.jaldaza.kmp.reactive.orConst
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.TravelData
import il.co.jaldaza.navigation.data.getConcreteQuery
import il.co.jaldaza.navigation.machine.ActionArrive
import il.co.jaldaza.navigation.machine.ActionExitBuilding
import il.co.jaldaza.navigation.machine.ActionPark
import il.co.jaldaza.navigation.machine.ActionSkipParking
import il.co.jaldaza.navigation.machine.ActionStart
import il.co.jaldaza.navigation.machine.ActionStop
import il.co.jaldaza.navigation.machine.EventNewSignal
import il.co.jaldaza.navigation.machine.EventRecalcResult
import il.co.jaldaza.navigation.machine.ExtendedNavInput
import il.co.jaldaza.navigation.machine.InfoInput
import il.co.jaldaza.navigation.machine.NavInput
import il.co.jaldaza.navigation.machine.NavOutput
import il.co.jaldaza.navigation.machine.NavState
import il.co.jaldaza.navigation.machine.NavigationAlgorithm
import il.co.jaldaza.navigation.machine.NoNewRouteException
import il.co.jaldaza.navigation.machine.StillDeviatingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

internal class NavigationStateMachineController(
    private val dataSource: DataSource,
    private val onNext: (NavOutput) -> Unit,
    private val log: (ExtendedNavInput) -> Unit,
) {
    private var activeJob : Job? = null
    private val coroutineScope : CoroutineScope get() = appCoroutineScope
    private val next_singleRunChecker = SingleRunChecker("next()")
    /**
     * Written only by nextUnsafe; the signal collector and actionStop read it to decide whether to
     * act.
     */
    var state : NavState = NavigationAlgorithm.initialState()
        private set

    // Model
    internal var lastSignal: SignalLocation? = null
    /**
     * Holds the state LiveData of the current calculation, or null; switchMap follows whichever
     * one is current and maps null to a constant null, and distinct drops repeated values.
     */
    private val recalculationStateLiveLive: Mutable<LiveData<RecalculationState?>?> = MutableLiveData(null)
    val recalculationStateLive: LiveData<RecalculationState?> = recalculationStateLiveLive.switchMap { it.orConst(null) }.distinct()

    // Navigation-Related Functions
    internal fun next(input: NavInput) {
        if (simulatorIsActive)
            return
        // Any throwable from the transition is reported as BadNavigationInputException instead of
        // reaching the caller, which may be the signal collector or a recalculation coroutine.
        try {
            nextSafe(input)
        } catch (ex: Throwable) { inject(Reports).logError(BadNavigationInputException(ex)) }
    }
    private fun nextSafe(input: NavInput) {
        // release() sits in finally so a transition that throws does not leave the checker locked
        // for later inputs.
        next_singleRunChecker.lock()
        try {
            nextUnsafe(input)
        } finally {
            next_singleRunChecker.release()
        }
    }
    private fun nextUnsafe(input: NavInput) {
        val previousState = state

        val transitionOutput: NavOutput = NavigationAlgorithm.next(
            previousState,
            input
        )

        val finalState: NavState = transitionOutput.newState

        // Only a change in isActive starts or stops signal collection; inactive to inactive, for
        // example, leaves the job untouched.
        if (previousState.isActive != finalState.isActive) {
            if (finalState.isActive)
                onActive()
            else if (!finalState.isActive)
                onInactive()
        }

        state = finalState

        // For example, a deviating state yields its concrete query, while any other state yields
        // null, which clears the recalculation state.
        val deviationQuery = when {
            finalState.isDeviating -> finalState.activeState!!.getConcreteQuery()
            else -> null
        }
        deviationQueryLive.value = deviationQuery

        // The input is logged before onNext so log order follows transition order.
        log(input)
        onNext.invoke(transitionOutput)
    }
    private fun log(input: ExtendedNavInput) {
        log.invoke(input)
    }
    private fun onActive() {
        stopActiveJob()
        activeJob = coroutineScope.launch {
            // lastSignal is updated for every signal, but an EventNewSignal is fed in only while
            // the state is active.
            dataSource.signals.collect{ lastSignal = it; if (state.isActive == true) next(EventNewSignal(it))}
        }
    }
    private fun onInactive() {
        stopActiveJob()
    }
    private fun stopActiveJob() {
        activeJob?.cancel()
    }

    // Recalculation Functions
    private val deviationQueryLive: Mutable<DestinationQuery?> = MutableLiveData(null, distinct = true)
    init {
        // deviationQueryLive is distinct, so an unchanged query does not restart a calculation;
        // each calculation runs in a scope joined to the lifetime of the query value that started
        // it.
        deviationQueryLive.observeLifetimed(Lifetime.forever) { query, lifetime ->
            recalculationStateLiveLive.value =
                when (query) {
                    null -> null
                    else -> (coroutineScope + lifetime.toJob()).launchRouteCalculation { calculateAndUpdate(query, this) }
                }
        }
        // Skips any value delivered while observe() is registering, so only later changes are
        // logged.
        var isInitialized = false
        recalculationStateLive.observe(Lifetime.forever) {
            if (isInitialized) {
                log(InfoInput(
                    title = "recalculation-state",
                    content = it.toString(),
                ))
            }
        }
        isInitialized = true
    }
    /**
     * Needs lastSignal to be set. A null route becomes NoNewRouteException, and a route that still
     * deviates from lastSignal becomes StillDeviatingException; failures are logged and then
     * rethrown to the calculation.
     */
    internal suspend fun calculateAndUpdate(query: DestinationQuery, context: RouteCalculationContext) {
        runCatching {
            val newRoute =
                dataSource.getNewRoute(query = query, userLocation = lastSignal!!, context)
                    ?: throw NoNewRouteException()

            if (NavigationAlgorithm.isStillDeviating(newRoute, lastSignal!!))
                throw StillDeviatingException("The new route is still deviating from the user location.")

            newRoute
        }
            .onFailure { log(InfoInput(title = "recalculation-failed", content = it.toString())) }
            .onSuccess { next(EventRecalcResult(it)) }
            .getOrThrow()
    }

    // Necessary Passthrus
    fun actionPark() = next(ActionPark())
    fun actionSkipParking() = next(ActionSkipParking())
    fun actionStart(travelData: TravelData) = next(ActionStart(travelData))
    /**
     * Stop is sent only while navigation is active; otherwise the call does nothing.
     */
    fun actionStop() {
        if (state.isActive != true)
            return
        next(ActionStop())
    }
    /**
     * Only a Failure state can be retried; a calculation in any other state is left alone.
     */
    fun recalculate() {
        val state = recalculationStateLive.currentValue()
        when (state) {
            is RecalculationState.Failure -> state.retry()
            else -> null
        }
    }
    fun actionArrive() = next(ActionArrive())
    fun actionExitBuilding() = next(ActionExitBuilding())

    private val simulatorIsActive get() = false

    // Query Sub-Managers
    interface DataSource {
        /**
         * Collected only between activation and deactivation of the state.
         */
        val signals: Observable<SignalLocation>
        /**
         * Returning null means no route was found, which calculateAndUpdate turns into a failure.
         */
        suspend fun getNewRoute(query: DestinationQuery, userLocation: AccuracyLocation, context: RouteCalculationContext): Route?
    }
}
