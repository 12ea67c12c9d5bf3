/*
 * Backs the deceased-report form for one deceased id. The screen edits the five TextValidation
 * fields. When send is called, their current texts are copied into a DeceasedReport. A manual
 * retryable then submits that report through DataRepo and publishes Loading, then Success or a
 * failure, on the sending live value.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.DeceasedReport
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.manualRetryable
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.fetch.newFailureOrThrowUI

class DeceasedReportVM(private val deceasedId: DeceasedId) : BaseViewModel(),
    DeceasedReportUI {
    private val dataRepo = inject(DataRepo)

    private var report: DeceasedReport? = null
    /**
     * When no report has been built yet, the retryable clears the send state instead of sending.
     */
    private val sendRefreshable = manualRetryable {
        val report = report ?: run {
            _sending.value = null
            return@manualRetryable
        }
        // Loading is published before the blocking repository call so observers see progress. The
        // result then replaces it.
        _sending.value = Loading()
        _sending.value = try {
            dataRepo.sendDeceasedReport(report)
            Success(Unit)
        } catch (e: Throwable) {
            newFailureOrThrowUI(e)
        }
    }
    /**
     * This is declared after sendRefreshable, but the lambda only reads it when it runs, which is
     * after construction.
     */
    private val _sending = MutableLiveData<Fetch<Unit>?>(null)

    override val name = TextValidation.required()
    override val phone = TextValidation.noValidation()
    override val email = TextValidation.requiredEmail()
    override val relation = TextValidation.required()
    override val content = TextValidation.required()

    private val fields = arrayOf(name, phone, email, relation, content)

    private fun createReport() = DeceasedReport(
        name = name.text,
        relation = relation.text,
        phone = phone.text,
        email = email.text,
        content = content.text,
        deceasedId = deceasedId
    )

    /**
     * Takes a new snapshot on every call. A later retry resends that snapshot, not edits made
     * after it.
     */
    override fun send() {
        report = createReport()
        sendRefreshable.refresh()
    }

    override val sending: LiveData<Fetch<Unit>?>
        get() = _sending
}
