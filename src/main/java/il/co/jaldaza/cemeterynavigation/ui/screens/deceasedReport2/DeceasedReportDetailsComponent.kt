/*
 * Connects the deceased details part of a report form to its view model in both directions. Each
 * observed Mutable pushes its value into the matching view, and each dialog writes the confirmed
 * input back into that same Mutable, whose observer then redraws the view. The four name fields
 * use a shared text-edit dialog helper, the two dates are handed to DateComponent, and gender uses
 * a single-choice dialog. The tomb picture shows either a loaded image or a category icon. All
 * views are looked up at construction, so the layout must contain every id before bind is called
 * with the owning lifecycle.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedReport2

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.toDrawableImageSource
import il.co.jaldaza.cemeterynavigation.ui.toImageSource
import il.co.jaldaza.cemeterynavigation.ui.views.CategorizeImageView
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2.DeceasedReportUI
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2.tombImageText
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.kmp.files.toJvm
import il.co.jaldaza.kmp.reactive.Mutable
import java.net.URL

internal class DeceasedReportDetailsComponent(
    private val componentView: View,
) {

    val context: Context = componentView.context

    private val texts: NavigationTexts = componentView.context.texts()

    private val view_firstName = componentView.findViewById<TextView>(R.id.reportForm_firstName_text)
    private val view_lastName = componentView.findViewById<TextView>(R.id.reportForm_lastName_text)
    private val view_fatherName = componentView.findViewById<TextView>(R.id.reportForm_fatherName_text)
    private val view_motherName = componentView.findViewById<TextView>(R.id.reportForm_motherName_text)
    private val view_gender = componentView.findViewById<TextView>(R.id.reportForm_gender_text)
    private val view_tombPicture_text = componentView.findViewById<TextView>(R.id.reportForm_tombPicture_text)
    private val view_tombPicture_image = componentView.findViewById<CategorizeImageView>(R.id.reportForm_tombPicture_image)

    /**
     * The dialog key is the view id's resource entry name plus "-text-edit". For example,
     * reportForm_firstName_text yields "reportForm_firstName_text-text-edit", so each bound view
     * needs its own id to keep the keys apart.
     */
    private fun bindDialogTextField(
        owner: LifecycleOwner,
        mutable: Mutable<String>,
        view: TextView,
        fragmentDefiner: FragmentDefiner,
        hint: Int,
    ) {
        // The text is assigned only when it differs from what is shown, treating a null view text
        // as empty. A value the user just confirmed, echoed back by the observer, therefore does
        // not reassign identical text.
        mutable.observe(owner) { value ->
            if (!value.contentEquals(view.text ?: ""))
                view.text = value
        }
        val dialog = fragmentDefiner.define(
            context.resources.getResourceEntryName(view.id) + "-text-edit",
            showImplementationJvm = { fm, tag -> EditTextDialogFragment().show(fm, tag) },
            initialization = {
                (it as EditTextDialogFragment).setInteractor(object : EditTextDialogFragment.Interactor {
                    // These getters are evaluated when the dialog reads them, so it opens with the
                    // value current at that moment. A null value becomes an empty field.
                    override val initialText: String get() = mutable.value ?: ""
                    override val hint: String get() = context.getString(hint)
                    override fun onConfirm(text: String) {
                        mutable.value = text
                    }
                })
            }
        )
        // The dialog is defined once for each bind; a click only shows it.
        view.setOnClickListener { dialog.show() }
    }

    private fun openGenderDialog(selected: Gender?, set: (Gender) -> Unit) {
        val values = Gender.values()
        val items: Array<CharSequence> = values.map { texts.genderName(it) }.toTypedArray()
        // indexOf returns -1 for a null or absent gender. The dialog treats -1 as having no item
        // preselected.
        var selectedIndex = values.indexOf(selected)
        // selectedIndex is captured by the listeners: a choice updates it, OK applies it, and
        // Cancel leaves the model untouched.
        AlertDialog.Builder(context)
            .setSingleChoiceItems(items, selectedIndex) { _, which ->
                selectedIndex = which
            }
            .setPositiveButton(R.string.ok) { _, _ ->
                // Nothing is chosen when no gender was set and the user picked none
                if (selectedIndex >= 0)
                    set(values[selectedIndex])
            }
            .setNegativeButton(R.string.cancel_noun, null)
            .show()
    }

    fun bind(
        owner: LifecycleOwner,
        vm: DeceasedReportUI.DetailsForm,
        fragmentDefiner: FragmentDefiner,
    ) {

        bindDialogTextField(owner, vm.firstName, view_firstName, fragmentDefiner, R.string.p_deceased_report_form1_firstname_title)
        bindDialogTextField(owner, vm.lastName, view_lastName, fragmentDefiner, R.string.p_deceased_report_form1_lastname_title)
        bindDialogTextField(owner, vm.fatherName, view_fatherName, fragmentDefiner, R.string.p_deceased_report_form1_fathername_title)
        bindDialogTextField(owner, vm.motherName, view_motherName, fragmentDefiner, R.string.p_deceased_report_form1_mothername_title)
        DateComponent(componentView.findViewById(R.id.deceasedReport2_details_deceasedDate)).apply {
            setTitle(context.getString(R.string.p_deceased_report_form1_date_deceased_title))
        }.bind(
            owner = owner,
            model = vm.deceasedDate,
            fragmentDefiner = fragmentDefiner,
            description = "deceased-date",
        )
        DateComponent(componentView.findViewById(R.id.deceasedReport2_details_burialDate)).apply {
            setTitle(context.getString(R.string.p_deceased_report_form1_date_burial_title))
        }.bind(
            owner = owner,
            model = vm.burialDate,
            fragmentDefiner = fragmentDefiner,
            description = "burial-date",
        )
        vm.gender.observe(owner) {
            // A null gender leaves the label with no text.
            view_gender.text = it?.let { texts.genderName(it) }
        }
        view_gender.setOnClickListener {
            // Writing the choice into vm.gender triggers the observer above, which refreshes the
            // label.
            openGenderDialog(vm.gender.value) { vm.gender.value = it }
        }
        vm.tombImage.observe(owner) {
            view_tombPicture_text.text = texts.tombImageText(it)
        }
        // Only the second component of the pair is used. A String source is parsed as a URL, and a
        // KmpFile is converted to a JVM file; any other type yields no image.
        vm.visibleImage.observe(owner) { (_, source) ->
            val component = view_tombPicture_image.component
            val imageSource = when (source) {
                is String -> runCatching { URL(source) }.getOrNull()?.toImageSource()
                is KmpFile -> source.toJvm().toImageSource()
                else -> null
            }
            // A malformed URL string makes URL throw, which runCatching turns into null. That
            // case, and any unsupported source type, falls back to the deceased category icon.
            if (imageSource == null)
                component.showCategory(R.drawable.icon_category_deceased.toDrawableImageSource())
            else
                component.showImage(imageSource)
        }
    }
}
