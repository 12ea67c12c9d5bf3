package il.co.jaldaza.kmp.reactive

import il.co.jaldaza.mobile.utils.describeBlock
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.fetch.Try
import il.co.jaldaza.mobile.utils.fetch.newFailureOrThrow
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * @param scope a coroutine scope for the coroutine that starts whenever [Refreshable.refresh] is called.
 * the scope can contain an [il.co.jaldaza.kmp.reactive.RetryableErrorReporter] to log errors that are swallowed (when [launch] is false).
 * @param block the code that is used for refreshing.
 * @param initOnObserving if true, [block] will not run immediately
 * (only on the first time the [state] or another value is started (meaning 'observing' from android's perspective).
 * [invalidate] while not active will only mark the retryable as needing refresh until [start] is called.
 * for android, set this to true (default) to avoid refreshing without observing in order to save resources.
 *
 * you can use [activable] instead if some operation needs to run,
 * to avoid having the logic duplicated.
 *
 * @param launch if true, a failure of [block] is rethrown inside the launched coroutine.
 * if it's false, the retryable only emits the failure value and reports it.
 * @param activable started and stopped together with the activity of this retryable.
 */
// TODO(KMP_MIGRATION): test on android that start/stop are used correctly.
class RetryableImpl<T>(
    scope: CoroutineScope,
    private val block: suspend LoadingInfoScope.() -> T,
    private val blockName: Any = block,
    private val activable: Activable? = null,
    private val initOnObserving: Boolean = true,
    private val launch: Boolean = false
) : Retryable<T>, Refreshable<T>, Activable {

    private var activeCounter = 0

    private var isActive = false

    private val reporter: RetryableErrorReporter? = scope.coroutineContext[RetryableErrorReporter]

    init {
        ensureNeverFrozen()
    }

    /**
     * The supervisor makes this a child of the scope's job, so a failed refresh (when launch is
     * true) does not cancel the parent or later refreshes, while cancelling the parent still
     * cancels refreshes.
     */
    private val refreshableScope: CoroutineScope = scope + SupervisorJob(scope.coroutineContext[Job])

    private var job: Job? = null

    private var needRefreshOnObserving = false

    private var refreshIsExecuting = false

    // keeping the data in an internal object,
    // to set them all together

    private var internalState: InternalState<T> = initialState()
        set(value) {
            // All four observable values are pushed from one snapshot, so observers never see them
            // disagree with each other.
            field = value
            state.value = field.state
            lastSuccess.value = field.lastSuccess
            lastTry.value = field.lastTry
            lastTrySuccess.value = field.lastTrySuccess
        }

    private fun initialState(): InternalState<T> {
        // The NotInitializedThrowable failure marks "never refreshed"; needsInit depends on it to
        // trigger the first refresh on observing.
        return InternalState(Failure(NotInitializedThrowable()))
    }

    // starting to observe any of the values may trigger the first refresh
    public override val state: MutableLiveDataImpl<Fetch<T>> =
        MutableLiveDataImpl(internalState.state, activable = this) { initIfNeeded() }

    public override val lastSuccess: MutableLiveDataImpl<Success<T>?> =
        MutableLiveDataImpl(internalState.lastSuccess, activable = this) { initIfNeeded() }

    public override val lastTry: MutableLiveDataImpl<Try<T>?> =
        MutableLiveDataImpl(internalState.lastTry, activable = this) { initIfNeeded() }

    public override val lastTrySuccess: MutableLiveDataImpl<Fetch<T>> =
        MutableLiveDataImpl(internalState.lastTrySuccess, activable = this) { initIfNeeded() }

    private val stateValue: Fetch<T>
        get() = internalState.state

    private class InternalState<T>(
        val state: Fetch<T>,
        val lastTry: Try<T>?,
        val lastSuccess: Success<T>?
    ) {
        /**
         * Building from a single fetch drops previous history: a Failure gives lastTry = that
         * failure and lastSuccess = null.
         */
        constructor(fetch: Fetch<T>) : this(fetch, fetch as? Try<T>, fetch as? Success<T>)

        /**
         * Prefers the last successful try; otherwise falls back to the current state, which may be
         * Loading or a Failure.
         */
        val lastTrySuccess: Fetch<T>
            get() = lastTry as? Success<T> ?: state

        /**
         * Loading keeps both lastTry and lastSuccess, Failure replaces lastTry only, and Success
         * replaces both, so lastSuccess never holds a failure.
         */
        fun afterSetting(fetch: Fetch<T>) : InternalState<T> {
            return when (fetch) {
                is Loading -> InternalState(fetch, lastTry, lastSuccess)
                is Success -> InternalState(fetch, fetch, fetch)
                is Failure -> InternalState(fetch, fetch, lastSuccess)
            }
        }
    }

    private fun needsInit(): Boolean {
        val current = stateValue
        return current is Failure && current.error is NotInitializedThrowable
    }

    private fun setActiveCounter(value: Int) {

        refreshDebug { "setActiveCounter(value = $value). cur = $activeCounter" }

        // Repeated calls with the same count are no-ops, so the check below only rejects stop()
        // without a matching start().
        if (activeCounter == value) return

        if (value < 0) throw IllegalArgumentException(
            "activeCounter cannot be negative. accepted value: $value"
        )

        activeCounter = value

        setActive(value > 0)
    }

    private fun setActive(value: Boolean) {

        refreshDebug { "setActive(value = $value)" }

        // The activable is started once when the count goes from 0 to 1 and stopped once when it
        // returns to 0.
        if (isActive == value) return

        isActive = value

        if (value) activable?.start()
        else activable?.stop()
    }

    override fun start() {
        setActiveCounter(activeCounter + 1)
        // Incrementing first means a refresh triggered here sees the retryable as active.
        initIfNeeded()
    }

    private fun initIfNeeded() {
        if (initOnObserving && (needRefreshOnObserving || needsInit())) {
            needRefreshOnObserving = false
            refresh0(false)
        }
    }

    override fun invalidate() {
        // While inactive with initOnObserving, invalidation is deferred until the next start or
        // observation instead of running block.
        if (initOnObserving && !isActive) {
            needRefreshOnObserving = true
        } else {
            refresh()
        }
    }

    override fun stop() {
        setActiveCounter(activeCounter - 1)
    }

    private fun updateValue(value: Fetch<T>, clearLastValues: Boolean) {
        // THIS METHOD CANNOT BE SUSPENDABLE AND CANNOT CHANGE THREADS !!!
        // otherwise it will cause problems when a new job should override this call
        // because we want to discard the assignment in case the refresh is canceled
        // (canceling is done by relaunching another job).
        if (value is Failure &&
            value.error is RelaunchCancellationException
        ) return
        // Relaunch cancellations are dropped before touching state, so a cancelled job never
        // overwrites the value of the job that replaced it.
        internalState = if (clearLastValues) InternalState(value) else internalState.afterSetting(value)
    }

    override fun refresh() = refreshSafe(false)

    // TODO(KMP_MIGRATION): implement refreshWithLast?

    override fun refreshClearingLast() = refreshSafe(true)

    private fun refreshSafe(clear: Boolean) {
        // Guards against refresh() being re-entered from within its own synchronous part, for
        // example by block running undispatched or an observer reacting to the Loading value.
        check(!refreshIsExecuting) {
            "refersh() is already executing on this retryable. retryable: $this"
        }
        refreshIsExecuting = true
        try {
            refresh0(clear)
        } finally{
            refreshIsExecuting = false
        }
    }

    private fun refresh0(clearLast: Boolean) {

        val oldJob = job

        val liScope = object : LoadingInfoScope, CoroutineScope {

            override lateinit var coroutineContext: CoroutineContext

            /**
             * for determine if block() already used current.setValue(loading)
             * and we don't need call it (this) here again.
             */
            var valueSetByScope = false
                private set

            override fun loadingInfo(info: Any?) {
                updateValueByScope(Loading(info))
            }

            fun updateValueByScope(fetch: Fetch<T>) {

                val wasSet = valueSetByScope
                // must set this even if we aren't going to pass it just because
                // we need to know that it is already set for the job.isActive check below.
                valueSetByScope = true

                // Clearing happens only on the first value a refresh sets, and only if it is
                // Loading; later updates in the same refresh keep the history they just produced.
                val clear = !wasSet && clearLast && fetch is Loading

                updateValue(fetch, clear)
            }
        }

        // the new job cancels and joins the previous one,
        // so only one job is active at a time

        val newJob = refreshableScope.launch(
            start = undispatchedCoroutineStart()
        ) {

            // The previous job is cancelled with a marker exception naming this retryable;
            // updateValue ignores failures carrying it, and awaitValue uses it to tell a relaunch
            // from a real failure.
            oldJob?.cancel(RelaunchCancellationException(this@RetryableImpl))

            // Joining before running block means the old job has fully finished, so two blocks
            // never write state concurrently.
            oldJob?.join()

            liScope.coroutineContext = this.coroutineContext

            // newFailureOrThrow may rethrow instead of wrapping, in which case nothing is emitted
            // for this run.
            val t = try {
                Success(liScope.block())
            } catch (e: Throwable) {
                newFailureOrThrow(e)
            }

            liScope.updateValueByScope(t)

            if (t is Failure) {

                refreshDebug { "after block: $this" }

                // With launch the error propagates out of the coroutine; otherwise it is only
                // emitted and reported.
                if (launch) throw t.error
                else logRefreshableFailure(this@RetryableImpl, t, reporter)
            }
        }

        job = newJob

        // the job may already be finished if block completed without suspending.
        if (newJob.isActive && !liScope.valueSetByScope) {
            // block hasn't set a value yet, so show loading
            liScope.updateValueByScope(Loading())
        }

        refreshDebug { "finished refresh0. block: $blockName. coroutineStart: $this" }

    }

    override suspend fun awaitValue(): T {

        refreshDebug { "launching process..." }

        retry()

        var t = state.awaitValue { it is Try<*> } as Try<T>

        // A failure caused by another refresh replacing the awaited one is not a real result, so
        // it retries and waits again.
        while (t is Failure && t.error.isRelaunchFromThisRetryable)  {

            refreshDebug { "relaunched due to cancellation while awaiting: $this" }

            // relaunching
            retry()

            // waiting for a Try, skipping Loading
            t = state.awaitValue { it is Try<*> } as Try<T>

        }

        return when (t) {
            is Success -> t.result
            is Failure -> throw t.error
        }

    }

    private val Throwable.isRelaunchFromThisRetryable: Boolean
        get() = this is RelaunchCancellationException && this.launcher === this@RetryableImpl

    override fun retry() {
        // Only failed states are refreshed; Loading and Success are left alone.
        if (stateValue is Failure) refresh()
    }

    private fun retryClearingLast() {
        if (stateValue is Failure) refreshClearingLast()
    }

    override fun toString() = "Retryable of ${describeBlock(blockName)}"

    private inline fun refreshDebug(message: () -> String) {}
}
