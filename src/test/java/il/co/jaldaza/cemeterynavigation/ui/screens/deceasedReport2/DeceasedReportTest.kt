/*
 * Drives the deceased report flow through real views under Robolectric on the DemoData set. The
 * first test goes from a deceased's details screen through the sign-in prompt into the report
 * form, sets the date through the DatePickerDialog of a DateDialogFragment, and tries to send with
 * missing, invalid and then valid reporter fields. It checks both the shown field errors and the
 * stage held by the fragment's view model. The second test checks the text given for a failed tomb
 * image that carries no arguments.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedReport2

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedDetailsRouting
import il.co.jaldaza.cemeterynavigation.ui.AppDriver
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.fragment
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2.DeceasedReportUI
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2.tombImageText
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.mobile.utils.fetch.Success
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import strings.MsgIds

@RunWith(RobolectricTestRunner::class)
class DeceasedReportTest {
    companion object {
        @JvmField @ClassRule val demo = DemoData()
    }

    @Test
    fun updateDetailsOpensTheFormForASignedInUserWhereEmptyRequiredFieldsAreRefusedThenTheDateIsSetAndTheReportSent() {
        // From the deceased's details, "Update details" asks a signed-out user to sign in first
        val driver = AppDriver()
        openRoutingWith(driver.app, DeceasedDetailsRouting(DeceasedId("3")))
        driver.run()
        driver.tap("Update details")
        // Accepting the sign-in prompt leads to the Google sign-in option tapped below. Only the
        // second tap on "Update details", made after signing in, opens the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.run()
        driver.tap("Sign in with Google")
        driver.tap("Update details")
        val activity = driver.top() as FragmentActivity
        val report = activity.fragment<DeceasedReport2Fragment>()
        // The form starts prefilled from deceased 3 of the demo data.
        assertEquals("יעקב", activity.requireViewById<TextView>(R.id.reportForm_firstName_text).text.toString())

        val deceasedDate = activity.requireViewById<View>(R.id.deceasedReport2_details_deceasedDate)
        deceasedDate.requireViewById<TextView>(R.id.reportForm_date_gre).performClick()
        idle(500)
        // The dialog is looked up among the report fragment's child fragments, so the date dialog
        // must be shown through its childFragmentManager.
        val dialog = report.childFragmentManager.fragments.filterIsInstance<DateDialogFragment>().first().dialog as DatePickerDialog
        // DatePicker months count from zero, so 4 selects May. Only the year is checked against
        // the view model below.
        dialog.datePicker.updateDate(1990, 4, 5)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(500)
        assertTrue(deceasedDate.requireViewById<TextView>(R.id.reportForm_date_gre).text.isNotEmpty())
        assertEquals(1990, report.vm.detailsForm.deceasedDate.date.value?.year)

        // The details stage is passed with the reporter's fields still empty. Sending must then be
        // refused: each required field shows an error, and the stage stays Editing.
        activity.requireViewById<View>(R.id.deceasedReport2_details_next).performClick()
        activity.requireViewById<View>(R.id.deceasedReport2_reporter_send).performClick()
        idle(500)
        // The error is read from the TextInputLayout two parents above each EditText, so this
        // relies on that nesting in the layout.
        fun errorOf(id: Int) = (activity.requireViewById<EditText>(id).parent.parent as TextInputLayout).error?.toString()
        assertEquals("Required field", errorOf(R.id.deceasedReport_name))
        assertEquals("Required field", errorOf(R.id.deceasedReport_relation))
        assertTrue(report.vm.stage.currentValue() is DeceasedReportUI.Stage.Editing)

        activity.requireViewById<EditText>(R.id.deceasedReport_name).setText("Dana")
        // The required fields are now filled, but the malformed email must still block sending
        // with its own error.
        activity.requireViewById<EditText>(R.id.deceasedReport_email).setText("not-an-email")
        activity.requireViewById<EditText>(R.id.deceasedReport_relation).setText("1")
        activity.requireViewById<View>(R.id.deceasedReport2_reporter_send).performClick()
        idle(500)
        assertEquals("Invalid email address", errorOf(R.id.deceasedReport_email))

        activity.requireViewById<EditText>(R.id.deceasedReport_email).setText("dana@example.com")
        activity.requireViewById<View>(R.id.deceasedReport2_reporter_send).performClick()
        // The valid send is given 6 s of idling to finish, after which the stage must be Sending
        // with a Success fetch.
        idle(6000)
        val stage = report.vm.stage.currentValue()
        assertTrue("$stage", stage is DeceasedReportUI.Stage.Sending && stage.fetch is Success)
    }

    @Test
    fun aFailedUploadWithNoKnownRetryDelayShowsOnlyTheFailure() {
        // Failed() with no arguments must give exactly the plain failure message, with nothing
        // added to it.
        val texts = NavigationTexts(inject(AppContext))
        assertEquals(texts.getString(MsgIds.p_deceased_report_image_msg_failed),
            texts.tombImageText(DeceasedReportUI.ImageState.Failed()))
    }
}
