/*
 * Turns deceased-report view model state into display strings from NavigationTexts: form field
 * titles, the caption for each tomb ImageState, and the progress messages shown while sending. The
 * image and sending texts both go through uploadingImageMessage, so upload progress reads the same
 * in both places.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2

import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.kmp.messages.formatMessage
import il.co.jaldaza.kmp.messages.formatMessageOrNull
import il.co.jaldaza.kmp.reactive.Mutable
import strings.MsgIds

/**
 * Matches by equality against the form's own Mutable instances, so only these five fields get a
 * title; any other Mutable, such as a date field, yields null.
 */
fun NavigationTexts.fieldTitleOf(vm: DeceasedReportUI.DetailsForm, field: Mutable<*>): String? =
    when (field) {
        vm.firstName -> getString(MsgIds.p_deceased_report_form1_firstname_title)
        vm.lastName -> getString(MsgIds.p_deceased_report_form1_lastname_title)
        vm.fatherName -> getString(MsgIds.p_deceased_report_form1_fathername_title)
        vm.motherName -> getString(MsgIds.p_deceased_report_form1_mothername_title)
        vm.gender -> getString(MsgIds.p_deceased_report_form1_gender_title)
        else -> null
    }

/**
 * Inserts the title from fieldTitleOf into the edit-dialog title message.
 */
fun NavigationTexts.dialogTitleOf(vm: DeceasedReportUI.DetailsForm, field: Mutable<*>) =
    getString(MsgIds.p_deceased_report_edit_x_title).formatMessage(fieldTitleOf(vm, field).toString())

fun NavigationTexts.tombImageText(imageState: DeceasedReportUI.ImageState): String {
    val clickMessage = getString(MsgIds.p_deceased_report_image_msg_click)
    return when (imageState) {
        is DeceasedReportUI.ImageState.Uploading -> {
            uploadingImageMessage(imageState.fraction)
        }
        is DeceasedReportUI.ImageState.Failed -> {
            // listOfNotNull drops the retry part whenever formatMessageOrNull returns null,
            // leaving only the failure text; otherwise the two parts are joined by one space.
            listOfNotNull(
                getString(MsgIds.p_deceased_report_image_msg_failed),
                getString(MsgIds.p_deceased_report_image_msg_retry_in).formatMessageOrNull(imageState.retryInSeconds)
            ).joinToString(separator = " ")
        }
        is DeceasedReportUI.ImageState.Uploaded -> {
            getString(MsgIds.p_deceased_report_image_msg_uploaded)
        }
        is DeceasedReportUI.ImageState.OriginalUrl -> {
            getString(MsgIds.p_deceased_report_image_msg_original) + " " + clickMessage
        }
        is DeceasedReportUI.ImageState.NotAvailable -> {
            getString(MsgIds.p_deceased_report_image_msg_unavailable) + " " + clickMessage
        }
    }
}

/**
 * With the 0.0 sentinel the plain uploading text is used, so real progress of exactly zero reads
 * the same; otherwise 0.375 becomes 37, since toInt truncates.
 */
fun NavigationTexts.uploadingImageMessage(fraction: Double): String =
    if (fraction == DeceasedReportUI.FRACTION_NOT_AVAILABLE) {
        getString(MsgIds.p_deceased_sending_msg_uploading_image)
    } else {
        getString(MsgIds.p_deceased_sending_msg_uploading_image_percentages).formatMessage((fraction * 100).toInt())
    }

/**
 * Accepts any value and returns null for anything that is not one of the two SendingInfo cases.
 */
fun NavigationTexts.sendingInfoMessage(info: Any?): String? {
    return when (info) {
        is DeceasedReportUI.SendingInfo.SendingForm -> {
            getString(MsgIds.p_deceased_sending_msg_sending)
        }
        is DeceasedReportUI.SendingInfo.UploadingImage -> {
            uploadingImageMessage(info.fraction)
        }
        else -> null
    }
}
