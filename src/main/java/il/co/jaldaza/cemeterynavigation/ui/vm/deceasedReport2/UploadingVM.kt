/*
 * Uploads one chosen file in the background and exposes the upload as a retryable fetch state.
 * updateFile stores the file, bumps a revision counter and refreshes the retryable; the retryable
 * then reads the current file and runs the upload loop, and it gives null when no file is set.
 * While automatic retry is on, a failed upload counts down sixty seconds, reporting each second as
 * loading info, and then tries again. awaitImageValue turns auto-retry off, forces a retry and
 * suspends until a finished result arrives.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2

import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.LoadingInfoScope
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.awaitValue
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.manualRetryable
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.fetch.Try
import il.co.jaldaza.mobile.utils.fetch.newFailureOrThrowUI
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class UploadingVM(
    coroutineScope: CoroutineScope,
    private val originalUrl: LiveData<String?>,
    autoRetry: Boolean,
    private val fileUploader: FileUploader,
) {


    interface FileUploader {
        @Throws(IOException::class)
        suspend fun upload(file: KmpFile, onProgress: (progress: Double) -> Unit): String
    }

    sealed class UploadingState {
        data class Progress(
            val fraction: Double = DeceasedReportUI.FRACTION_NOT_AVAILABLE
        ) : UploadingState()

        data class WaitForRetry(
            val retryInSeconds: Int? = null
        ) : UploadingState()
    }

    private val _fileLive: Mutable<KmpFile?> = MutableLiveData(null)
    private val _fileRevision: Mutable<Int> = MutableLiveData(0)
    /**
     * Pairs the file with its revision so that choosing an equal file again still yields a new
     * value, for example (2, f) after (1, f); it is null when no file is set.
     */
    val fileRevisioned: LiveData<Pair<Int, KmpFile>?> = combine(_fileLive, _fileRevision) { file, revision ->
        file ?: return@combine null
        revision to file
    }

    val hasChange: LiveData<Boolean> = _fileLive.map { it != null }

    private val retryUploadAuto: Mutable<Boolean> = MutableLiveData(autoRetry, distinct = true)

    /**
     * Reads the file when it runs, so it uploads whatever updateFile stored last.
     */
    private val uploadingRetryable: Refreshable<String?> = coroutineScope.manualRetryable(eager = true) {
        val file = _fileLive.currentValue() ?: return@manualRetryable null
        upload(file)
    }

    val state: LiveData<Fetch<String?>>
        get() = uploadingRetryable.state

    private suspend fun LoadingInfoScope.upload(
        file: KmpFile,
    ): String {

        // Loops until an upload succeeds, or until a failure arrives while auto-retry is off and
        // is thrown.
        while (true) {

            val result: Try<String> = try {
                loadingInfo(UploadingState.Progress())

                val url = fileUploader.upload(file) { fraction ->
                    loadingInfo(UploadingState.Progress(fraction))
                }
                Success(url)
            } catch (ex: Throwable) {
                newFailureOrThrowUI(ex)
            }

            when (result) {
                is Success -> return result.result
                is Failure -> if (!retryUploadAuto.currentValue()) {
                    throw result.error
                }
            }

            // Count down before retrying the upload automatically
            val totalSeconds = 60
            // With sixty seconds, this emits WaitForRetry(60) down to WaitForRetry(1), one per
            // second, before the next attempt.
            for (secondsLeft in totalSeconds downTo 1) {
                loadingInfo(UploadingState.WaitForRetry(secondsLeft))
                delay(1000L)
            }
        }
    }

    suspend fun awaitImageValue(onUploading: (Double) -> Unit): String? {
        // Turning auto-retry off first makes the next failure come out as a thrown error instead
        // of another countdown.
        retryUploadAuto.value = false
        uploadingRetryable.retry()
        // Passes Progress fractions to the caller while waiting, and stops at the first state that
        // is a finished Try.
        val aTry = uploadingRetryable.state.awaitValue {
            val state = (it as? Loading)?.info as? UploadingVM.UploadingState
            if (state is UploadingVM.UploadingState.Progress) {
                onUploading(state.fraction)
            }
            it is Try<*>
        } as Try<String?>
        return when (aTry) {
            is Success -> aTry.result
            is Failure -> throw aTry.error
        }
    }

    fun updateFile(file: KmpFile?) {
        _fileLive.value = file
        // Raising the revision makes fileRevisioned emit even for an equal file, and refresh then
        // restarts the upload with the new file.
        _fileRevision.value = _fileRevision.value + 1
        uploadingRetryable.refresh()
    }
}
