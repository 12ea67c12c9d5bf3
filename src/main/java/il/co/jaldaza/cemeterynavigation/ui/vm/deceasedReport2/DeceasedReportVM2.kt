/*
 * Drives a report that edits one deceased record: the current record is loaded with automatic
 * retry and fed to a details form, and on send the code waits for the form's image, then posts a
 * request built from the details and reporter forms. A single sendCalled flag switches the exposed
 * stage from following the load fetch to following the sending fetch, and stage2 folds that into
 * one outer Fetch. Close and reset raise a confirmation event unless the caller already confirmed
 * or nothing would be lost.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2

import il.co.jaldaza.cemeterynavigation.data.DeceasedForUpdate
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.DeceasedUpdateRequest
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.autoRetryable
import il.co.jaldaza.kmp.reactive.autoRetryableBy
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

class DeceasedReportVM2(
    private val deceasedId: DeceasedId,
) : BaseViewModel(), DeceasedReportUI {

    private val remoteDataSource: RemoteDataSource = inject(RemoteDataSource)

    private val originalDeceased: Refreshable<DeceasedForUpdate?> = autoRetryable {
        remoteDataSource.getDeceasedForUpdate(deceasedId)
    }

    private val sendCalled: Mutable<Boolean> = MutableLiveData(false, distinct = true)

    /**
     * The details form gets the loaded record's result as a live value, so it tracks reloads
     * triggered by retryLoad.
     */
    private val _detailsForm = DetailsFormVM(originalDeceased.state.map { it.result }, this)

    private val _reporterForm = ReporterFormVM()

    override val detailsForm: DeceasedReportUI.DetailsForm
        get() = _detailsForm

    override val reporterForm: DeceasedReportUI.ReporterForm
        get() = _reporterForm

    // Before sending is requested the result is null, so the state stays Success(null)
    private val sending: Retryable<Unit?> = autoRetryableBy(sendCalled) { send ->
        if (send) {
            // Each image progress value is published as UploadingImage info, and the info switches
            // to SendingForm only once the image value is obtained.
            val image = _detailsForm.awaitImageValue {
                loadingInfo(DeceasedReportUI.SendingInfo.UploadingImage(it))
            }
            loadingInfo(DeceasedReportUI.SendingInfo.SendingForm())
            sendActual(image)
        } else {
            null
        }
    }

    /**
     * Nothing shown sets the flag back to false, so after the first send the stage keeps following
     * the sending fetch.
     */
    override val stage: LiveData<DeceasedReportUI.Stage> = sendCalled.switchMap { send ->
        if (send) {
            sending.state.map(DeceasedReportUI.Stage::Sending)
        } else {
            originalDeceased.state.map(DeceasedReportUI.Stage::Editing)
        }
    }

    /**
     * Editing with Loading or Failure passes that fetch through, and Editing with Success becomes
     * Success(Editing) without the record; Sending is always wrapped in Success, so send failures
     * sit inside Stage2.Sending rather than in the outer Fetch.
     */
    override val stage2: LiveData<Fetch<DeceasedReportUI.Stage2>> = stage.map { stage ->
        when (stage) {
            is DeceasedReportUI.Stage.Editing -> {
                when (val fetch = stage.fetch) {
                    is Success -> Success(DeceasedReportUI.Stage2.Editing)
                    is Loading -> fetch
                    is Failure -> fetch
                }
            }

            is DeceasedReportUI.Stage.Sending ->
                Success(DeceasedReportUI.Stage2.Sending(stage.fetch))
        }
    }

    override val onShouldClose = Subject<Unit>()

    override val onShouldConfirmClose = Subject<Unit>()

    override val onShouldConfirmReset = Subject<Unit>()

    private suspend fun sendActual(image: String?) {
        val request = currentRequest(image)
        remoteDataSource.sendDeceasedUpdate(request)
    }

    /**
     * The request reads both forms at call time, so edits made before the image finishes are
     * included.
     */
    private fun currentRequest(image: String?) = DeceasedUpdateRequest(
        deceasedId,
        _detailsForm.currentDetails(image),
        _reporterForm.currentReporter(),
    )

    override fun retryLoad() {
        originalDeceased.retry()
    }

    /**
     * The flag is set before retry so the sending block runs with send true; calling send again
     * re-runs it, which also retries a failed send.
     */
    override fun send() {
        sendCalled.value = true
        sending.retry()
    }

    override fun close(confirmed: Boolean) {
        if (needsAlert(confirmed)) {
            onShouldConfirmClose.invoke(Unit)
        } else {
            onShouldClose.invoke(Unit)
        }
    }

    override fun reset(confirmed: Boolean) {
        if (needsAlert(confirmed)) {
            onShouldConfirmReset.invoke(Unit)
        } else {
            _detailsForm.reset()
        }
    }

    private fun needsAlert(confirmed: Boolean): Boolean {
        if (confirmed) return false
        val fetch = sending.state.currentValue()
        // && binds before ||. With sending Loading or Failure an alert is needed; with
        // Success(null), meaning nothing sent yet, only if the details form has changes; after a
        // completed send, Success(Unit), no alert.
        return fetch !is Success || fetch == Success(null) && _detailsForm.hasChanges.currentValue()
    }
}
