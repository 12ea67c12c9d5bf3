/*
 * Shows the service slides as a full-screen alert dialog and tells an Interactor whether the user
 * finished or cancelled. The slides are set up only when the dialog is shown, since the layout is
 * looked up from the dialog itself. The confirm button reports onEnd(cancelled = false) and then
 * dismisses, while a cancel reaches onCancel and reports true. The interactor must be assigned
 * before the dialog can end, since it is lateinit.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.servicesSlides

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.screens.FullScreenDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.vm.servicesSlides.ServicesSlidesVM

import android.app.Dialog

class ServicesSlidesDialogFragment : FullScreenDialogFragment() {

    companion object {
        fun create(redirect: Routing?): ServicesSlidesDialogFragment {
            val ret = ServicesSlidesDialogFragment()
            ret.redirect = redirect
            return ret
        }
    }

    lateinit var interactor: Interactor

    /**
     * Backed by argumentProperty so create can set it on a new instance; here it may be null,
     * unlike the fragment version.
     */
    private var redirect: Routing? by argumentProperty()
    private val vm : ServicesSlidesVM by lazyViewModel {
        ServicesSlidesVM(redirect)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ret = AlertDialog
            .Builder(requireContext())
                .setView(R.layout.fragment_slides)
                .create()
        // Outside touches are ignored, so the slides end only through the confirm button or a
        // cancel such as back press.
        ret.setCanceledOnTouchOutside(false)
        // The slides root is looked up after show rather than in onCreateDialog, as the
        // AlertDialog content from setView is installed when it is shown.
        ret.setOnShowListener { _ ->
            val view: View = ret.findViewById(R.id.slides_root)
            setupSlidesAdapter(view, R.string.slides_button_confirm_label, pages = pages) {
                start()
            }
        }
        return ret
    }

    override fun onCancel(dialog: DialogInterface) {
        interactor.onEnd(cancelled = true)
    }

    private fun start() {
        interactor.onEnd(cancelled = false)
        dismiss()
    }

    interface Interactor {
        fun onEnd(cancelled: Boolean)
    }
}
