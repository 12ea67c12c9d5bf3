/*
 * Defines the contract between the deceased-report screen and its view model: reactive state the
 * UI observes, Mutable fields the UI writes, commands it calls, and Observable events it listens
 * to. The details form holds the deceased's names, gender, two DateModel dates and the tomb image,
 * while the reporter form holds TextValidation fields. Image upload and sending progress share
 * FRACTION_NOT_AVAILABLE as their default fraction.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2

import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport.TextValidation
import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.time.LocalDate
import il.co.jaldaza.mobile.utils.fetch.Fetch

interface DeceasedReportUI {
    sealed class Stage {
        /**
         * Both stages carry a Fetch of any type, so the current loading or sending operation
         * travels with the stage.
         */
        data class Editing(val fetch: Fetch<*>) : Stage()
        data class Sending(val fetch: Fetch<*>) : Stage()
    }

    val stage: LiveData<Stage>

    sealed class Stage2 {
        // Unlike Stage, editing here carries no Fetch; instead stage2 wraps the whole stage in a
        // Fetch.
        object Editing : Stage2()
        data class Sending(val fetch: Fetch<*>) : Stage2()
    }

    val stage2: LiveData<Fetch<Stage2>>

    interface ReporterForm {
        val name: TextValidation
        val email: TextValidation
        val phone: TextValidation
        val relation: TextValidation
        val content: TextValidation
    }

    val reporterForm: ReporterForm

    interface DateModel {
        /**
         * date and afterSunset are writable by the UI, while hebrewDate and afterSunsetEnabled are
         * read-only LiveData.
         */
        val date: Mutable<LocalDate?>
        val hebrewDate: LiveData<LocalDate?>
        val afterSunsetEnabled: LiveData<Boolean>
        val afterSunset: Mutable<Boolean>
    }

    sealed class ImageState {
        object NotAvailable : ImageState()
        data class OriginalUrl(val url: String) : ImageState()
        data class Uploading(val fraction: Double = FRACTION_NOT_AVAILABLE) : ImageState()
        data class Uploaded(val result: Any) : ImageState()
        data class Failed(val retryInSeconds: Int? = null) : ImageState()
    }

    interface DetailsForm {
        val tombImage: LiveData<ImageState>

        fun updateTombImage(file: KmpFile)

        /**
         * The second part is nullable; null means there is no image to show.
         */
        val visibleImage: LiveData<Pair<Int, Any?>>

        val firstName: Mutable<String>
        val lastName: Mutable<String>
        val fatherName: Mutable<String>
        val motherName: Mutable<String>
        val gender: Mutable<Gender?>
        val deceasedDate: DateModel
        val burialDate: DateModel
        val defaultImageUploadFile: KmpFile

        val resetActionEnabled: LiveData<Boolean>
        val nextActionEnabled: LiveData<Boolean>
    }

    val detailsForm: DetailsForm

    fun reset(confirmed: Boolean)
    fun retryLoad()
    fun send()
    fun close(confirmed: Boolean)

    val onShouldClose: Observable<Unit>

    val onShouldConfirmClose: Observable<Unit>

    val onShouldConfirmReset: Observable<Unit>

    sealed class SendingInfo {
        data class UploadingImage(val fraction: Double = FRACTION_NOT_AVAILABLE) : SendingInfo()
        // A data class needs at least one constructor property, so this one holds a defaulted
        // Unit.
        data class SendingForm(val unit: Unit = Unit) : SendingInfo()
    }

    companion object {
        // Upload fraction used when the progress is unknown
        val FRACTION_NOT_AVAILABLE = 0.0
    }
}
