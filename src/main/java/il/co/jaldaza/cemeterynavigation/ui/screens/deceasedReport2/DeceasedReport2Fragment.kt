/*
 * Runs a two-step deceased report (a details form, then a reporter contact form) followed by a
 * sending screen, all inside one view flipper. The view model is built lazily from the deceased id
 * stored in the fragment arguments, and its stage LiveData decides which flipper child is shown.
 * Closing and resetting are first requested unconfirmed; when the view model answers with a
 * confirm event, a yes/no dialog repeats the request confirmed. Tomb image picking goes through an
 * image file opener, which receives the activity and permission results this fragment forwards to
 * it.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedReport2

import android.app.AlertDialog
import android.content.Intent

import androidx.fragment.app.Fragment

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.displayChild
import il.co.jaldaza.cemeterynavigation.ui.hideKeyboard
import il.co.jaldaza.cemeterynavigation.ui.isVisible
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.subscribe
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.activities.BackStackHolder
import il.co.jaldaza.cemeterynavigation.ui.fragments.deceasedReport.TextValidationBinder
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2.DeceasedReportUI
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2.DeceasedReportVM2
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2.sendingInfoMessage
import il.co.jaldaza.kmp.files.toJvm
import il.co.jaldaza.kmp.files.toKmpFile
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.views.showItem

import kotlinx.android.synthetic.main.component_deceased_report2.*

class DeceasedReport2Fragment : BaseFragment(R.layout.component_deceased_report2), BackStackHolder {

    // Holds the guid that create writes into the arguments; it is read when the view model is
    // first built, so it must be set before vm is touched.
    private var deceasedIdValue by argumentProperty<String>()

    // Built on first access from the argument id; callers see it only through the DeceasedReportUI
    // interface.
    internal val vm: DeceasedReportUI by lazyViewModel {
        DeceasedReportVM2(deceasedId = DeceasedId(deceasedIdValue))
    }

    // Lazy so the view model exists before the default upload file is read; a picked file is
    // converted back to a KMP file and handed to the details form as the tomb image.
    private val imageFileOpener by lazy {
        ImageFileOpener(
            fragment = this,
            file = vm.detailsForm.defaultImageUploadFile.toJvm()
        ) { vm.detailsForm.updateTombImage(it!!.toKmpFile()) }
    }

    // Shared with the details component, and also consulted when child fragments attach.
    private val fragmentOpener by lazy { FragmentDefiner(childFragmentManager) }

    override fun setupViews() {
        val texts = requireContext().texts()
        val stepViews = arrayOf(deceasedReport2_details, deceasedReport2_reporter)
        val sendingStateView = deceasedReport2_sending
        // An Editing stage that is not yet Success shows loading or error through showItem. On
        // Success it jumps to the first step only when neither step is showing, so repeated
        // emissions keep the user's place: if the reporter step is showing, nothing changes.
        vm.stage.observe(viewLifecycleOwner) { stage ->
            when (stage) {
                is DeceasedReportUI.Stage.Editing -> {
                    if (stage.fetch !is Success) {
                        deceasedReport2_flipper.showItem(stage.fetch)
                    } else if (deceasedReport2_flipper.currentView !in stepViews) {
                        deceasedReport2_flipper.displayChild(stepViews.first())
                    }
                }
                is DeceasedReportUI.Stage.Sending -> {
                    // Every Sending stage shows the sending view, and its inner state follows the
                    // fetch: loading with a progress title, content on success, error otherwise.
                    deceasedReport2_flipper.displayChild(sendingStateView)
                    when (val fetch = stage.fetch) {
                        is Loading -> deceasedReport2_sending.showLoading(title = texts.sendingInfoMessage(fetch.info))
                        is Success -> deceasedReport2_sending.showContent()
                        is Failure -> deceasedReport2_sending.showError(error = fetch.error)
                    }
                }
            }
        }
        // The two error buttons retry different work: the sending view retries the send, the
        // flipper retries the initial load.
        deceasedReport2_sending.setOnErrorButtonClick { vm.send() }
        deceasedReport2_flipper.setOnErrorButtonClick { vm.retryLoad() }
        deceasedReport2_success_closeButton.setOnClickListener { vm.close(confirmed = false) }
        deceasedReport2_flipper.isVisible
        val detailsComponent = DeceasedReportDetailsComponent(deceasedReport2_details)
        detailsComponent.bind(owner = viewLifecycleOwner, vm = vm.detailsForm, fragmentDefiner = fragmentOpener)
        // Button enabled states only mirror the details form's flags; the buttons enforce no rules
        // of their own.
        vm.detailsForm.nextActionEnabled.observe(viewLifecycleOwner) { deceasedReport2_details_next.isEnabled = it }
        vm.detailsForm.resetActionEnabled.observe(viewLifecycleOwner) { deceasedReport2_details_restore.isEnabled = it }

        // Each reporter field's validation is tied to its edit text, so checkAll can validate all
        // five at once.
        val textBinder = TextValidationBinder(nnContext, this)
        textBinder.bind(textValidation = vm.reporterForm.name, editText = deceasedReport_name)
        textBinder.bind(textValidation = vm.reporterForm.phone, editText = deceasedReport_phone)
        textBinder.bind(textValidation = vm.reporterForm.email, editText = deceasedReport_email)
        textBinder.bind(textValidation = vm.reporterForm.relation, editText = deceasedReport_relation)
        textBinder.bind(textValidation = vm.reporterForm.content, editText = deceasedReport_content)
        // When checkAll reports errors, the reporter step is brought forward so the flagged fields
        // are visible, and nothing is sent. The keyboard is hidden whether or not the send goes
        // ahead.
        val onSendClick = {
            val hasErrors = textBinder.checkAll()
            if (hasErrors) {
                deceasedReport2_flipper.displayChild(deceasedReport2_reporter)
            }
            if (!hasErrors) vm.send()
            hideKeyboard(this)
        }
        // The toolbar's navigation button starts the same unconfirmed close as a back press on the
        // details step.
        deceasedReport2_toolbar.setNavigationOnClickListener { startClose() }
        deceasedReport2_details_next.setOnClickListener { deceasedReport2_flipper.displayChild(deceasedReport2_reporter) }
        deceasedReport2_reporter_back.setOnClickListener {
            deceasedReport2_flipper.displayChild(deceasedReport2_details)
        }
        deceasedReport2_reporter_send.setOnClickListener { onSendClick() }
        // Closing goes through the view model unconfirmed; if it asks for confirmation, a yes
        // repeats the close confirmed.
        vm.onShouldConfirmClose.subscribe(viewLifecycleOwner) {
            openConfirmCloseDialog { vm.close(confirmed = true) }
        }
        vm.onShouldClose.subscribe(viewLifecycleOwner) { close() }
        reportForm_tombPicture_image_frame.setOnClickListener { imageFileOpener.openCameraOrFileDialog() }
        // The first reset request is unconfirmed; a confirmed dialog repeats it with confirmed set
        // to true.
        deceasedReport2_details_restore.setOnClickListener { vm.reset(confirmed = false) }
        // Reset confirmation reuses the close-confirm dialog, so it shows the same exit message.
        vm.onShouldConfirmReset.subscribe(viewLifecycleOwner) {
            openConfirmCloseDialog { vm.reset(confirmed = true) }
        }
    }

    private fun setFlipperAnimation(reverse: Boolean) {
        clearFlipperAnimation()

        val animInId = if (!reverse) R.anim.slide_in_right else R.anim.slide_out_left
        val animOutId = if (!reverse) R.anim.slide_out_left else R.anim.slide_in_right

        with(deceasedReport2_flipper) {
            setInAnimation(requireContext(), animInId)
            setOutAnimation(requireContext(), animOutId)
        }
    }

    private fun clearFlipperAnimation() {
    }

    // Yes runs onConfirm. No has no listener, so it only dismisses the dialog.
    private fun openConfirmCloseDialog(onConfirm: () -> Unit) {
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.p_deceased_report_exit_alert_message))
            .setPositiveButton(R.string.yes) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    // On the reporter step, back returns to details. On any other child it starts an unconfirmed
    // close. Returning true always marks the back press as handled.
    override fun onBackPressed(): Boolean {
        if (deceasedReport2_flipper.getChildAt(deceasedReport2_flipper.displayedChild) == deceasedReport2_reporter) {
            deceasedReport2_flipper.displayChild(deceasedReport2_details)
        } else {
            startClose()
        }
        return true
    }

    private fun startClose() {
        vm.close(confirmed = false)
    }

    private fun flipperShowNext() {
    }

    private fun flipperShowPrevious() {
    }

    // The fragment opener gets the first chance to handle an attaching child fragment; super is
    // called only when the opener returns false.
    override fun onAttachFragment(childFragment: Fragment) {
        if (!fragmentOpener.onAttachFragment(childFragment)) super.onAttachFragment(childFragment)
    }

    // Result codes claimed by the image opener go to it; all other codes reach the default
    // handling.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (imageFileOpener.supportsActivityResult(requestCode)) {
            imageFileOpener.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Permission results are routed the same way as activity results, using the opener's own check
    // on the request code.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (imageFileOpener.supportsRequestPermissionResult(requestCode)) {
            imageFileOpener.onRequestPermissionResult(requestCode, permissions, grantResults)
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    companion object {
        /**
         * Writes the id's guid into the new fragment's arguments, so the id is available again if
         * the fragment is recreated.
         */
        fun create(deceasedId: DeceasedId): DeceasedReport2Fragment {
            return DeceasedReport2Fragment().also { it.deceasedIdValue = deceasedId.guid }
        }
    }
}
