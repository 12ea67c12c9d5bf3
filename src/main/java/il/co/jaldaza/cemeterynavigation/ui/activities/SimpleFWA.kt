/*
 * Lets any fragment be shown in a BaseFragmentWrapperActivity, launched with an intent carrying
 * only the fragment's class name and arguments.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

/**
 * [BaseFragmentWrapperActivity] that doesn't have any extra.
 */
open class SimpleFWA : BaseFragmentWrapperActivity() {
    companion object {
        fun newIntent(context: Context, fragment: Fragment): Intent {
            return newIntent(SimpleFWA::class.java, context, fragment)
        }
    }
}
