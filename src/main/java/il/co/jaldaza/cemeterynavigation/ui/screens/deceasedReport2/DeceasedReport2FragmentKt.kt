/*
 * Binds a DateComponent to a report date model in both directions, and adds a DatePicker property
 * that converts to and from the library LocalDate.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedReport2

import android.widget.DatePicker

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2.DeceasedReportUI
import il.co.jaldaza.kmp.time.LocalDate

import kotlinx.coroutines.delay

/**
 * DatePicker counts months from 0 and LocalDate counts them from 1, so March is picker month 2 and
 * LocalDate month 3.
 */
var DatePicker.localDate: LocalDate
    get() = LocalDate.of(year, month + 1, dayOfMonth)
    set(value) = updateDate(value.year, value.month!! - 1, value.day!!)

fun DateComponent.bind(owner: LifecycleOwner, model: DeceasedReportUI.DateModel, fragmentDefiner: FragmentDefiner, description: String) {
    val date = model.date
    val hebrewDate = model.hebrewDate
    val afterSunset = model.afterSunset
    val afterSunsetEnabled = model.afterSunsetEnabled

    date.observe(owner) { showDate(it) }
    hebrewDate.observe(owner) {
        // Shown after a short delay once the owner is started
        owner.lifecycleScope.launchWhenStarted {
            delay(1)
            showHebrewDate(it)
        }
    }
    afterSunset.observe(owner) { afterSunsetChecked = it }
    afterSunsetEnabled.observe(owner) { this.afterSunsetEnabled = it }
    // Switch changes, whether from the user or from the observer above, are written back into the
    // model.
    onAfterSunsetChange = {
        afterSunset.value = it
    }

    // The tag is built from description so that several date components on one screen get separate
    // dialog fragments. The interactor reads and writes the model's date, and the date observer
    // above then updates the shown text.
    val dialogFragment: FragmentDefiner.Shower = fragmentDefiner.define(
        "$description-date",
        { fm, tag -> DateDialogFragment().show(fm, tag) }
    ) {
        (it as DateDialogFragment).interactor = object : DateDialogFragment.Interactor {
            override fun initial() = model.date.value
            override fun onSet(date: LocalDate) {
                model.date.value = date
            }
        }
    }
    onDateClick = {
        dialogFragment.show()
    }
}
