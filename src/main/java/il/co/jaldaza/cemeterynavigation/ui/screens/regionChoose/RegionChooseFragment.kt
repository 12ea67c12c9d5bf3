/*
 * Shows the main regions so the user can pick one, and reacts to the view model's answers. Each
 * row is bound through MainRegionComponent, and its selections go to vm.selectRegion. The view
 * model then signals through shouldClose whether to close at once or to show a message naming the
 * region first. The regions fetch moves the FetchView between loading, content and error, and the
 * error button asks the view model to load again.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.regionChoose

import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.serviceArea.Region.MainRegion
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.formatMessage
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.vm.regionChoose.RegionChooseVM
import il.co.jaldaza.cemeterynavigation.ui.vm.regionChoose.RegionChooseVM.CloseInfo
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

class RegionChooseFragment : BaseFragment(R.layout.fragment_region_choose) {

    private val vm by lazyViewModel { RegionChooseVM() }

    override fun setupViews() {
        requireView().findViewById<CenteredToolbar>(R.id.regionChoose_toolbar).setNavigationOnClickListener { close() }

        val adapter = ItemAdapter<MainRegion>(
                MainRegionComponent.forItem { region ->
                    show(region)
                    // it is whichever region the row reports, either the main region itself or one
                    // of its secondary regions.
                    onSelect = { vm.selectRegion(it) }
                }
        )
        requireView().findViewById<RecyclerView>(R.id.regionChoose_regions).adapter = adapter

        vm.shouldClose.observe(viewLifecycleOwner) {
            when (it) {
                // A null value means no close request has been made, so nothing happens.
                null -> Unit
                CloseInfo.JustClose -> close()
                is CloseInfo.CloseAfterSingleRegionMessage -> {
                    // The dialog cannot be cancelled, so the screen closes only when the user
                    // presses the close button.
                    AlertDialog.Builder(requireContext()).setCancelable(false)
                            .setTitle(getString(R.string.region_dialog_single_message).formatMessage(it.regionName))
                            .setPositiveButton(R.string.close_verb) { _, _ -> close() }
                            .show()
                }
            }
        }
        vm.regions.observe(viewLifecycleOwner) {
            when (it) {
                is Loading -> requireView().findViewById<FetchView>(R.id.regionChoose_fetch).showLoading()
                is Success -> {
                    requireView().findViewById<FetchView>(R.id.regionChoose_fetch).showContent()
                    // Each row is then bound through show(), which also resets the row to
                    // collapsed.
                    adapter.list = it.result
                }
                is Failure -> requireView().findViewById<FetchView>(R.id.regionChoose_fetch).showError(it.error)
            }
        }
        // Retry only asks the view model to load again. The regions observer switches the
        // FetchView back to loading when a Loading value arrives.
        requireView().findViewById<FetchView>(R.id.regionChoose_fetch).setOnErrorButtonClick { vm.retryLoad() }
    }
}
