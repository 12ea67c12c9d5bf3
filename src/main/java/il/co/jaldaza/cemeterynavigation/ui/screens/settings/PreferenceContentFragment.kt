/*
 * Builds a debug settings screen in code and ties each Mutable property of the injected
 * DebugPreferences to a preference widget. Each builder reads the property's Mutable once and
 * writes user edits into it from a change or click listener. It also observes that Mutable on the
 * fragment's lifecycle, so the widget follows later changes such as those made by resetAll.
 * onCreatePreferences makes the screen and one "Debug" category, then fills the category with
 * boolean and enum entries and two action entries.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.settings

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.ui.Application
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.kmp.reactive.Mutable
import kotlin.reflect.KProperty0

class PreferenceContentFragment : PreferenceFragmentCompat() {
    /**
     * Hands back the fragment's own lifecycle, so the observers registered by the builders are
     * bound to this fragment.
     */
    private val lifecycleOwner = object : LifecycleOwner {
        override fun getLifecycle(): Lifecycle {
            return this@PreferenceContentFragment.lifecycle
        }
    }

    private fun prefBoolean(prop: KProperty0<Mutable<Boolean>>): CheckBoxPreference {
        val pref = CheckBoxPreference(requireContext())

        val local = prop()

        pref.title = prop.name.camelCaseToRegularCase()

        pref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                local.value = newValue as Boolean;true
            }

        local.observe(lifecycleOwner) {
            pref.isChecked = it
        }

        return pref
    }

    private fun prefString(prop: KProperty0<Mutable<String?>>): EditTextPreference {
        val pref = EditTextPreference(requireContext())

        val local = prop()

        pref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                local.value = (newValue as String?).takeIf { it?.isNotBlank() == true };true
            }

        pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // The dialog starts with the current text, or "" when it is null, and writes its
            // result back into pref.text.
            showInputDialog(requireContext(), pref.text ?: "") { pref.text = it }
            true
        }

        local.observe(lifecycleOwner) {
            // Null and "" count as equal, so the text is reassigned only when the content really
            // differs. The title shows "null" while the value is unset.
            if (!(pref.text ?: "").contentEquals(it ?: "")) pref.text = it ?: ""
            pref.title = "${prop.name.camelCaseToRegularCase()}: ${local.value}"
        }

        return pref
    }

    /**
     * This is a special method for Enums that takes their name();
     */
    private fun prefEnum(prop: KProperty0<Mutable<out Enum<*>>>): ListPreference {
        val pref = ListPreference(requireContext())

        val local = prop()

        // Takes the constant list from the runtime class of the current value, so the choices are
        // the constants of that enum.
        val values = local.value.javaClass.enumConstants!!

        // The names serve as both the entries and the entry values, so a chosen entry maps back to
        // its constant by name.
        val names: Array<CharSequence> = values.map { it.name }.toTypedArray()

        fun setValue(value: Enum<*>?) {
            // A null value is ignored. The cast is needed because the out-projected Mutable cannot
            // be written to directly.
            value?.let { (local as Mutable<in Any?>).value = it }
        }

        fun updateTitle() {
            pref.title = "${prop.name.camelCaseToRegularCase()}: ${local.value}"
        }

        pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle("Choose ${prop.name.camelCaseToRegularCase()}")
                .setItems(names) { _, index -> setValue(values[index]) }
                .show()

            true
        }
        pref.entries = names
        pref.entryValues = names
        pref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                setValue(values.find { it.name == newValue });true
            }

        local.observe(lifecycleOwner) {
            // The ordinal works as a list index because enumConstants lists constants in ordinal
            // order, the same order as names.
            pref.setValueIndex(it.ordinal)
            updateTitle()
        }

        return pref
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val pm = PreferenceManager(requireContext())
        val screen = pm.createPreferenceScreen(requireContext())

        preferenceScreen = screen

        val prefs = inject(DebugPreferences)

        PreferenceCategory(context).apply {
            title = "Debug"

            // The category joins the screen before it gets children, so it already has a
            // preference manager when they attach.
            screen.addPreference(this)

            addPreference(prefBoolean(prefs::demoData))
            addPreference(prefBoolean(prefs::testApi))
            addPreference(prefEnum(prefs::locationSource))
            addPreference(prefEnum(prefs::alwaysIntroduceSlide))
            addPreference(prefBoolean(prefs::enableEmployeesFeature))
            addPreference(prefBoolean(prefs::mapDebug))
            addPreference(prefBoolean(prefs::reportNavigationLogs))

            // A ListPreference used as a button. The click listener returns true, which handles
            // the click, so no list dialog opens.
            addPreference(ListPreference(context).apply {
                title = "<click to reset settings>"
                onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        prefs.resetAll()
                        true
                    }

            })

            addPreference(ListPreference(context).apply {
                title = "<click to restart>"
                onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        Application.restart()
                        true
                    }

            })
        }
    }
}
