/*
 * Base for dialogs drawn without a frame in the app theme, letting subclasses choose a window
 * animation by overriding windowAnimations.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens

import android.os.Bundle
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import il.co.jaldaza.cemeterynavigation.R

abstract class FullScreenDialogFragment: DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be called before the dialog is created, which is why it sits in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 0 means no custom window animation
        windowAnimations.takeIf { it != 0 }
            ?.also { dialog!!.window!!.attributes.windowAnimations = it }
    }

    @get:StyleRes
    protected open val windowAnimations: Int get() = 0

    protected fun close() = dismiss()
}
