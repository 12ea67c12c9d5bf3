package il.co.jaldaza.cemeterynavigation.ui.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands.NavCommand
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.kmp.reactive.LiveData

/**
 * A [BottomSheetDialogFragment] that presents the navigation options.
 */
class NavigationOptionsDialogFragment internal constructor() : BottomSheetDialogFragment() {

    /**
     * The interaction that supports this dialog fragment.
     */
    interface Interactor {

        /**
         * All the current options for navigation.
         */
        val commands: LiveData<List<NavCommand>>
    }

    /**
     * Instances come from create; the interactor must be assigned before the view is created, or
     * bind fails on the uninitialized property.
     */
    companion object {

        /**
         * Create a new instance of this fragment.
         */
        fun create() = NavigationOptionsDialogFragment()
    }

    /**
     * The [Interactor] that supplies the navigation options.
     */
    lateinit var interactor: Interactor

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        inflater.inflate(
            R.layout.dialog_navigation_options,
            container,
            false,
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bind()
    }

    /**
     * Binding the view including the recycler view with the options.
     */
    private fun bind() {
        // Each option dismisses the sheet after it executes, so one selection closes the dialog.
        val adapter = ItemAdapter(
            NavOptionVH.forItem(NavOptionVH::class.java) { navCommand: NavCommand ->
                show(
                    command = navCommand,
                    onExecute = { dismiss() },
                )
            }
        )

        // The adapter is set before observing so the first emitted list has somewhere to go.
        requireView().findViewById<RecyclerView>(R.id.navOptionsDialog_options).adapter = adapter

        // Tied to the view lifecycle, so updates stop when the view is destroyed even if the
        // dialog object lives on; each emission replaces the whole list.
        interactor.commands.observe(viewLifecycleOwner) { commands -> adapter.list = commands }
    }
}
