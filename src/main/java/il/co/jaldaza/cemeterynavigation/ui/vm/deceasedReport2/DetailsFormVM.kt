/*
 * View model for the details step of a deceased report: editable name, gender and date fields
 * whose defaults follow the live DeceasedForUpdate, plus a tomb image upload. Each field and the
 * uploader add a ResettableInput to inputs while the class is built, and hasChanges and reset()
 * both work from that list. The image state is derived from the uploader's Fetch state and falls
 * back to the record's original URL. currentDetails collects the current field values together
 * with an image id given by the caller.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2

import il.co.jaldaza.cemeterynavigation.data.DeceasedForUpdate
import il.co.jaldaza.cemeterynavigation.data.DeceasedUpdateDetails
import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.tempFiles.TempFilesService
import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.asLifetime
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.kmp.time.LocalDate
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import kotlinx.coroutines.CoroutineScope

class DetailsFormVM(
    private val deceasedForUpdate: LiveData<DeceasedForUpdate?>,
    private val coroutineScope: CoroutineScope
) : DeceasedReportUI.DetailsForm {

    /**
     * Filled only during construction, by mutableField and the uploader's apply block. hasChanges
     * reads the list once when it is initialized, so a new field must be declared above hasChanges
     * or its edits will not enable next or reset.
     */
    private val inputs = mutableListOf<ResettableInput>()

    private val uploadingModel = UploadingVM(
        coroutineScope,
        deceasedForUpdate.map { it?.tombImageUrl },
        true,
        object : UploadingVM.FileUploader {
            // RemoteDataSource is looked up with inject on each upload call, not held by the
            // class.
            override suspend fun upload(file: KmpFile, onProgress: (progress: Double) -> Unit) =
                inject(RemoteDataSource).uploadImage(file, onProgress)
        }
    ).apply {
        // The uploader counts as changed while hasChange is true, and resetting it clears the
        // chosen file with updateFile(null).
        inputs.add(ResettableInput(hasChange) { updateFile(null) })
    }

    /**
     * Fallback used when an upload succeeds with a null URL: the record's tomb URL when it has
     * one, otherwise NotAvailable.
     */
    private val defaultImageState = deceasedForUpdate
        .map { update ->
            update?.tombImageUrl
                ?.let { DeceasedReportUI.ImageState.OriginalUrl(it) }
                ?: DeceasedReportUI.ImageState.NotAvailable
        }

    override val firstName: MutableWithLiveDefault<String> = mutableStringField { it.firstName }
    override val lastName: MutableWithLiveDefault<String> = mutableStringField { it.lastName }
    override val fatherName: MutableWithLiveDefault<String> = mutableStringField { it.fatherName }
    override val motherName: MutableWithLiveDefault<String> = mutableStringField { it.motherName }
    override val gender: MutableWithLiveDefault<Gender?> = mutableField(null) { it.gender }

    private val _deceasedDate = dateModel(DeceasedForUpdate::deceasedDate, DeceasedForUpdate::deceasedAfterSunset)
    private val _burialDate = dateModel(DeceasedForUpdate::burialDate, DeceasedForUpdate::burialAfterSunset)

    /**
     * Loading with Progress becomes Uploading with the fraction, WaitForRetry becomes Failed with
     * the seconds until retry, and Loading with no info becomes Uploading with no fraction.
     * switchMap lets a null Success keep following defaultImageState as the record changes.
     */
    override val tombImage =
        uploadingModel.state
            .switchMap { fetch: Fetch<String?> ->
                when (fetch) {
                    is Loading -> ConstLiveData(
                        when (val state = fetch.info as? UploadingVM.UploadingState) {
                            null -> DeceasedReportUI.ImageState.Uploading()
                            is UploadingVM.UploadingState.Progress -> DeceasedReportUI.ImageState.Uploading(
                                state.fraction
                            )
                            is UploadingVM.UploadingState.WaitForRetry -> DeceasedReportUI.ImageState.Failed(
                                state.retryInSeconds
                            )
                        }
                    )
                    is Success -> fetch.result
                        .let { url ->
                            if (url == null)
                                defaultImageState
                            else
                                ConstLiveData(DeceasedReportUI.ImageState.Uploaded(url))
                        }
                    is Failure -> ConstLiveData(DeceasedReportUI.ImageState.Failed())
                }
            }

    /**
     * Infix to binds tighter than ?:, so a revisioned file from the uploader wins; otherwise the
     * result is revision 0 paired with the record's tomb URL.
     */
    override val visibleImage: LiveData<Pair<Int, Any?>> =
        uploadingModel.fileRevisioned
            .combine(deceasedForUpdate) {
                    avatarFile, update ->
                        avatarFile ?: 0 to update?.tombImageUrl
            }

    /**
     * The temp file's lifetime follows this view model's coroutine context.
     */
    override val defaultImageUploadFile: KmpFile = inject(TempFilesService)
        .newFile(
            coroutineScope.coroutineContext.asLifetime(),
            "imageUpload"
        )

    /**
     * A record must be loaded as well. For example, an edited first name while deceasedForUpdate
     * is null still gives false.
     */
    val hasChanges =
        inputs.map(ResettableInput::isSet)
            .combine()
            .map { it.any { it } }
            .combine(deceasedForUpdate) { changed, update -> update != null && changed }

    override val nextActionEnabled = hasChanges
    /**
     * Reset and next are enabled by the same flag.
     */
    override val resetActionEnabled: LiveData<Boolean> = nextActionEnabled

    /**
     * The user's value starts as null in its own MutableLiveData, and the live default is
     * getInitial applied to the current record, or null while there is none. Fields created after
     * construction are left out of hasChanges.
     */
    fun <T> mutableField(
        initial: T,
        getInitial: (DeceasedForUpdate) -> T?
    ): MutableWithLiveDefault<T> =
        MutableWithLiveDefault<T>(
            MutableLiveData(null),
            deceasedForUpdate
                .map { update ->
                    update?.let(getInitial)
                },
            initial
        ).apply {
            inputs.add(ResettableInput(isSetLive, ::reset))
        }

    /**
     * A missing string in the record becomes "", so a loaded record never gives a null name
     * default.
     */
    private fun mutableStringField(getInitial: (DeceasedForUpdate) -> String?) =
        mutableField("") { getInitial(it) ?: "" }

    private fun dateModel(
        getDate: (DeceasedForUpdate) -> LocalDate?,
        getAfterSunset: (DeceasedForUpdate) -> Boolean?
    ) =
        object : DeceasedReportUI.DateModel {
            override val date = mutableField<LocalDate?>(null, getDate)
            override val afterSunset = mutableField(false, getAfterSunset)
            // The sunset toggle is enabled only while the date has a value.
            override val afterSunsetEnabled = date.map { it != null }
            // After sunset the Hebrew date is the following day
            override val hebrewDate = date.combine(afterSunset) { d, z ->
                if (z) d?.plusDays(1) else d
            }
        }

    override val deceasedDate: DeceasedReportUI.DateModel get() = _deceasedDate
    override val burialDate: DeceasedReportUI.DateModel get() = _burialDate

    /**
     * Progress and the result of this file show up through tombImage and visibleImage, which both
     * derive from uploadingModel.
     */
    override fun updateTombImage(file: KmpFile) {
        uploadingModel.updateFile(file)
    }

    /**
     * onUploading receives upload progress as a Double while the caller waits.
     */
    suspend fun awaitImageValue(onUploading: (Double) -> Unit) =
        uploadingModel.awaitImageValue(onUploading)

    /**
     * The argument order must match the DeceasedUpdateDetails constructor: four names, gender, the
     * two dates, the two sunset flags, then imageId.
     */
    fun currentDetails(imageId: String?) =
        DeceasedUpdateDetails(
            firstName.currentMutatedValue(),
            lastName.currentMutatedValue(),
            fatherName.currentMutatedValue(),
            motherName.currentMutatedValue(),
            gender.currentMutatedValue(),
            _deceasedDate.date.currentMutatedValue(),
            _burialDate.date.currentMutatedValue(),
            _deceasedDate.afterSunset.currentMutatedValue(),
            _burialDate.afterSunset.currentMutatedValue(),
            imageId
        )

    /**
     * The uploader is reset as well, which clears its file.
     */
    fun reset() {
        inputs.forEach { it.reset() }
    }

    /**
     * Pairs an input's change flag with the action that clears it.
     */
    private class ResettableInput(
        val isSet: LiveData<Boolean>,
        val reset: () -> Unit
    )
}
