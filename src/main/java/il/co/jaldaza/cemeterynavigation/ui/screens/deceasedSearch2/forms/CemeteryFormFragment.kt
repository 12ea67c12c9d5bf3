/*
 * Shows the cemetery list grouped by area and a search field that narrows it, both driven by the
 * cemeteries model inside the shared SearchUI. Area lists from the model flow into a RecyclerView
 * adapter, and each area row sends its check actions back to the model. The search text is bound
 * both ways: typing updates the model's filter text, and model changes are written back into the
 * field.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.views.ClearableEditText
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.itemDiffCallback
import java.util.WeakHashMap

/**
 * Keys are held weakly, so an entry is dropped once its key is no longer otherwise reachable.
 */
internal val gccStates = WeakHashMap<Any, Any>()

class CemeteryFormFragment : FormFragment() {


    // A getter rather than a stored value, so it reads vmMain on each access and needs vmMain
    // assigned before initViews runs.
    private val vm get() = vmMain.cemeteriesModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_deceased_form_cemetery2, container, false)
    override fun initViews() {
        // Each area row is bound to its area and given the model's check handlers, so row taps
        // update the model's state.
        val adapter = ItemAdapter(GroupedCemeteriesComponent.forItem { area: SearchUI.Area ->
            show(area)
            checkCemetery = vm::checkCemetery
            checkArea = vm::checkArea
        }, diffCallback = itemDiffCallback({ it.id }))

        requireView().findViewById<RecyclerView>(R.id.deceasedForm_cemetery2_list).adapter = adapter

        vm.areas.observe(viewLifecycleOwner) { adapter.list = it }
        requireView().findViewById<ClearableEditText>(R.id.deceasedForm_cemetery2_search).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // A null Editable is sent to the model as an empty filter.
            override fun afterTextChanged(p0: Editable?) {
                vm.setFilterText(p0 ?: "")
            }
            })
        vm.filterText.observe(viewLifecycleOwner){
            // Writing only on a real difference matters because setText fires afterTextChanged,
            // which would push the same text straight back to the model.
            if(!it.contentEquals(requireView().findViewById<ClearableEditText>(R.id.deceasedForm_cemetery2_search).text ?: "")) {
                requireView().findViewById<ClearableEditText>(R.id.deceasedForm_cemetery2_search).setText(it)
            }
        }
    }
}
