/*
 * Manages a back stack of form fragments in one container. init resets the stack to the main form,
 * other forms are pushed on top with slide animations, and back navigation pops them. Each form's
 * class simple name is used as both its fragment tag and its back stack entry name, which
 * returnToMain relies on.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms.CemeteryFormFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms.FormFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms.MainFormFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms.YearFormFragment

class FormFragmentManager(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val containerId: Int
) {
    private inline fun <reified T : Fragment> fragmentTag() =
        fragmentTag(T::class.java)

    private fun fragmentTag(clazz: Class<out Fragment>) = clazz.simpleName

    /**
     * Uses replace rather than add, so only the pushed form occupies the container.
     */
    private fun FragmentTransaction.add(fragment: Fragment) =
        fragmentTag(fragment.javaClass).let { tag ->
            replace(containerId, fragment, tag).addToBackStack(tag)
        }

    private fun FragmentTransaction.setCustomAnimations() =
        setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.slide_out_left,
            android.R.anim.slide_in_left,
            android.R.anim.slide_out_right
        )

    fun init() {
        // Clears every entry so a repeated init leaves just the main form, with a back stack count
        // of 1.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentManager
            .beginTransaction()
            .add(MainFormFragment())
            .commit()
    }

    private fun addFragment(fragment: Fragment) {
        fragmentManager
            .beginTransaction()
            .setCustomAnimations()
            .add(fragment)
            .commit()
    }

    fun goToCemeteryFragment() {
        addFragment(CemeteryFormFragment())
    }

    fun returnToMain() {
        // Flag 0 keeps the main entry, so after init, then cemetery, then year, the count drops
        // from 3 to 1.
        fragmentManager.popBackStack(fragmentTag<MainFormFragment>(), 0)
    }

    fun openYearFragment() {
        addFragment(YearFormFragment())
    }

    /**
     * Returns false once only the main form remains, so the caller can handle back itself; the top
     * FormFragment is notified before it is popped.
     */
    fun returnBack(): Boolean {
        if (fragmentManager.backStackEntryCount > 1) {

            fragmentManager.topFragment
                ?.let { it as? FormFragment }
                ?.onFragmentDismiss()

            fragmentManager.popBackStack()
            return true
        }
        return false
    }
}
