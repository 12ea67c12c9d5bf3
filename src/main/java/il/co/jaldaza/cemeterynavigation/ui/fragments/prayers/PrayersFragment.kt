/*
 * Runs the prayer screen: a fragment seeded with a prayer text that reads and writes state held in
 * PrayersViewModel. Dialogs for the nusah, the prayer types and the text send the user's choices
 * to the view model. The view model's observed values then refresh the fields and the web view, so
 * the views never set their own text. The text editor is a child dialog fragment whose listener is
 * attached in onAttachFragment: confirming stores the new text, and closing it closes this screen.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.prayers

import android.app.AlertDialog
import androidx.fragment.app.Fragment
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.PrayerSet
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.screens.setupWebView
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.prayers.PrayersViewModel
import kotlinx.android.synthetic.main.fragment_prayers.*

class PrayersFragment: BaseFragment(R.layout.fragment_prayers) {
    // Set by create before the fragment is shown, and read in onFirstCreate to seed the view
    // model's text.
    private var prayerTextParameter by argumentProperty<String>()

    private val vm by lazyViewModel { PrayersViewModel(null) }

    override fun onFirstCreate() {
        // Read into a local once, so the stored value and the check use the same string.
        val prayerTextParameter = prayerTextParameter
        vm.prayerText.value = prayerTextParameter
        // Ask the user for a usable text when the given one isn't good enough
        if (!prayerTextParameter.isGoodForPrayerText()) {
            showEditPrayerTextDialog()
        }
    }

    override fun setupViews() {
        val texts = nnContext.texts()
        prayers_content_fetch.showContent()
        setupWebView(requireActivity(), prayers_content, prayers_content_fetch)

        vm.prayerText.observe(viewLifecycleOwner) {
            prayers_prayerText.text = it
        }
        prayers_prayerTextEdit.setOnClickListener {
            showEditPrayerTextDialog()
        }

        prayers_toolbar.setNavigationOnClickListener {
            close()
        }

        // Picking an item dismisses the dialog and calls selectNusah with the value at that index.
        // The field's label changes only through the prayerNusah observer below.
        prayers_nusahField.setOnClickListener {
            val nusahChoices = PrayerSet.Nusah.values
            AlertDialog.Builder(nnContext)
                .setTitle(R.string.title_choose_nusah)
                .setItems(nusahChoices.map { texts.nusahName(it) }.toTypedArray()) { dialog, which ->
                    vm.selectNusah(nusahChoices[which])
                }
                .setNegativeButton(R.string.close_verb, null)
                .show()
        }
        vm.prayerNusah.observe(viewLifecycleOwner) { nusah: PrayerSet.Nusah ->
            prayers_nusahField.text = texts.nusahTitle(nusah)
        }

        prayers_typeField.setOnClickListener {
            val choices = PrayerSet.PrayerType.values
            // Holds one flag per prayer type, in the order of choices. For example, three types
            // with only the second currently selected give [false, true, false].
            val chosen = vm.prayerTypes.currentValue().let { currentTypes ->
                choices.map { prayerType ->
                    currentTypes.contains(prayerType)
                }
            }.toBooleanArray()
            // Checkbox taps change only the local array. Nothing reaches the view model until OK
            // is pressed, so Cancel drops the edits. Unchecking every box sends an empty set.
            AlertDialog.Builder(nnContext)
                .setTitle(R.string.title_choose_prayer_type)
                .setMultiChoiceItems(
                    choices.map { texts.prayerTypeName(it) }.toTypedArray(),
                    chosen,
                ) { dialog, which, isChecked ->
                    chosen[which] = isChecked
                }
                .setPositiveButton(R.string.ok) { dialog, which ->
                    vm.setPrayerTypes(
                        choices.filterIndexed { index, _ ->
                            chosen[index]
                        }.toSet()
                    )
                }
                .setNegativeButton(R.string.cancel_noun, null)
                .show()
        }
        // Shows the selected types joined with the default ", " separator.
        vm.prayerTypes.observe(viewLifecycleOwner) { choices ->
            prayers_typeField.text = choices.joinToString(transform = texts::prayerTypeName)
        }

        vm.prayersUrl.observe(viewLifecycleOwner) { url ->
            prayers_content.run {
                // The web view is hidden while there is no URL and loads the page whenever a
                // non-null URL arrives.
                isVisibleOrGone = url != null
                if (url != null) {
                    loadUrl(url)
                }
            }
        }
    }

    private fun showEditPrayerTextDialog() {
        // Opens the editor on the view model's current text, so it starts from the last confirmed
        // value.
        EditPrayerTextDialogFragment.create(vm.prayerText.value).show(childFragmentManager, null)
    }

    override fun onAttachFragment(childFragment: Fragment) {
        // Sets the listener each time a child attaches, so a dialog re-attached by the fragment
        // manager also gets one. Other children go to the base implementation.
        when (childFragment) {
            is EditPrayerTextDialogFragment -> childFragment.listener =
                object : EditPrayerTextDialogFragment.Listener {
                    override fun onConfirm(text: String) {
                        vm.prayerText.value = text
                    }

                    // Cancelling leaves the current text unchanged.
                    override fun onCancel() {
                    }

                    // Closing the editor closes the whole prayer screen, not just the dialog.
                    override fun onClose() {
                        close()
                    }
                }
            else -> super.onAttachFragment(childFragment)
        }
    }

    companion object {
        fun create(prayerText: String) = PrayersFragment().apply {
            prayerTextParameter = prayerText
        }
    }
}
