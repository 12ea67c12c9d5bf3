/*
 * Hosts the main screen: a bottom navigation bar that switches between four list sections, a row
 * of point-of-interest category icons sized to the available width, a search entry and a region
 * button. The selected section lives in a companion-level observable that outlives any single
 * fragment instance. Menu taps and setSection only write that value, and the observer installed in
 * setupViews turns each value into a menu selection and a nested NavController move. Child dialogs
 * get their callbacks in onAttachFragment as they attach, so the order is: attach child, receive
 * interactor, then use it.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import android.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.firebase.auth.FirebaseAuth
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedSearchRouting
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.services.routing.PoisRouting
import il.co.jaldaza.cemeterynavigation.ui.DrawerActivity
import il.co.jaldaza.cemeterynavigation.ui.ParamFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.main.PoiCategoryListFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationContinueDialog.NavigationContinueDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationContinueDialog.NavigationContinueLoadFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.servicesSlides.ServicesSlidesDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.hideKeyboard
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.screens.NavigationOptionsDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.setupNavigationButton
import il.co.jaldaza.cemeterynavigation.ui.subscribe
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.views.OnLayoutActuallyChangeListener
import il.co.jaldaza.cemeterynavigation.ui.vm.UINavCommand
import il.co.jaldaza.cemeterynavigation.ui.vm.main.MainUI
import il.co.jaldaza.cemeterynavigation.ui.vm.main.MainViewModel
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.CreatorChooserBuilder
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ListAdapter
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.mobile.utils.fetch.Try
import il.co.jaldaza.mobile.utils.views.showItem
import kotlinx.android.synthetic.main.activity_main.view.*

class MainFragment : ParamFragment<MainRouting>(MainRouting.serializer(), R.layout.activity_main) {
    val vm by lazyViewModel { MainViewModel() }

    // Goes through the shared section value, so the list only changes once setupViews has
    // installed its observer on a live view.
    fun setSection(section: MainRouting.Section) {
        globalSelectedSection.value = section
    }

    override fun onFirstCreate() {
        handleOpenAction()

        // Shown after any open action. Its onEnd callback is wired in onAttachFragment to
        // onContinueSuggestionLoadEnd, which may then open the continue-navigation dialog.
        NavigationContinueLoadFragment().show(childFragmentManager, null)
    }

    private fun handleOpenAction() {
        // Only ShowServicesSlides opens anything. A null action leaves the screen as is.
        when (vm.openAction) {
            MainUI.OpenAction.ShowServicesSlides -> {
                ServicesSlidesDialogFragment.create(null).show(childFragmentManager, null)
            }
            null -> Unit
        }
    }

    override fun setupViews() {
        view!!.main_toolbar.setNavigationOnClickListener {
            openDrawer()
        }
        // The listener only records the section. The actual selection and navigation happen in
        // updateList, reached through the observer below.
        view!!.main_navigation.setOnNavigationItemSelectedListener {
            globalSelectedSection.value = sectionOfItemId(it.itemId)
            true
        }

        globalSelectedSection.observe(viewLifecycleOwner) {
            updateList(it)
        }

        view!!.search_searchView_container.setOnClickListener { openRouting(DeceasedSearchRouting()) }
        view!!.main_poiCategories.adapter = categoriesAdapter

        // Removal takes two steps: the view model emits a start event, and only the positive
        // button calls finallyRemoveHistory. The negative button just closes the dialog.
        vm.onStartRemoveHistory.subscribe(viewLifecycleOwner) { deceased ->
            AlertDialog.Builder(nnContext)
                .setMessage(nnContext.texts().dialogRemoveHistoryMessage(deceased))
                .setPositiveButton(R.string.x_dialog_remove_confirm) { _, _ ->
                    vm.finallyRemoveHistory(deceased)
                }
                .setNegativeButton(R.string.x_dialog_remove_regret, null).show()
        }
        vm.onStartRemoveFavorite.subscribe(viewLifecycleOwner) { deceased ->
            AlertDialog.Builder(nnContext)
                .setMessage(nnContext.texts().dialogRemoveFavoriteMessage(deceased))
                .setPositiveButton(R.string.x_dialog_remove_confirm) { _, _ ->
                    vm.finallyRemoveFavorite(deceased, FirebaseAuth.getInstance().currentUser?.uid)
                }
                .setNegativeButton(R.string.x_dialog_remove_regret, null).show()
        }

        vm.navigateCommands.observe(viewLifecycleOwner) { commands ->
            setupNavigationButton(nnContext, view!!.main_navigateButton, commands, view!!.main_navigateButtonText, childFragmentManager, null)
        }

        val regionButtonComponent = RegionButtonComponent(view!!.main_toolbar_region_button)
        vm.activeRegion.observe(viewLifecycleOwner) { regionButtonComponent.show(it) }

        bind()
    }

    private fun openDrawer() {
        (activity as DrawerActivity).openDrawer()
    }

    private fun updateList(section: MainRouting.Section) {
        hideKeyboard(this)
        val itemId = itemIdOfSection(section)
        view!!.main_navigation.selectedItemId = itemId
        // Nothing happens when the section is already showing. Otherwise the code first tries to
        // pop back to an existing entry and keeps it on top. It navigates only when the entry is
        // not on the back stack. Example: history is the start; tapping favorites pushes it;
        // tapping history again pops back to history instead of pushing a second copy.
        if (navController.currentDestination?.id != itemId && !navController.popBackStack(itemId, false))
            navController.navigate(itemId)
    }

    // The graph is built on first access, which is normally the first updateList call. The
    // destination ids are the bottom menu item ids, so itemIdOfSection's result works directly as
    // a navigation target.
    private val navController: NavController by lazy {
        val navHostFragment =
            childFragmentManager.findFragmentById(R.id.main_listsFragment) as NavHostFragment
        navHostFragment.navController.apply {
            graph = createGraph(startDestination = R.id.navigation_history) {
                fragment<HistoryListFragment>(R.id.navigation_history)
                fragment<FavoriteListFragment>(R.id.navigation_favorites)
                fragment<FuneralListFragment>(R.id.navigation_funerals)
                fragment<BroadcastEventListFragment>(R.id.navigation_broadcast)
            }
        }
    }

    private fun bind() {
        // The fetch view mirrors the initialization state, and its error button restarts
        // initialization through retry.
        vm.initialization.state.observe(viewLifecycleOwner) {
            view!!.main_fetch.showItem(it)
        }
        view!!.main_fetch.setOnErrorButtonClick { vm.initialization.retry() }

        vm.poiCategories.observe(viewLifecycleOwner) {
            viewCategoriesList(it)
        }
        // The slot count depends on the container width, so the list is rebuilt whenever the
        // layout actually changes, using the latest categories.
        view!!.main_poiCategories_container.addOnLayoutChangeListener(OnLayoutActuallyChangeListener {
            viewCategoriesList(vm.poiCategories.currentValue())
        })
    }

    private fun viewCategoriesList(categories: List<PoiCategory>) {
        val width = view!!.main_poiCategories_container.width.toFloat()
        val categorySize = resources.getDimension(R.dimen.view_poiCategory_size)
        val separatorThickness = resources.getDimension(R.dimen.view_poiCategory_separator_thickness)
        // Example: width 500, category size 80, separator 20 gives 500 / 100 = 5 slots.
        val maxCount = (width / (categorySize + separatorThickness)).toInt()
        // A zero width, as before the first layout, yields zero slots. The method then leaves the
        // adapter untouched, and the layout listener retries later.
        if (maxCount == 0) return
        // When not all categories fit, the last slot is taken by the "more" button
        val needsMore = maxCount < categories.size
        // Continuing the example with 7 categories: needsMore is true, so 4 categories plus the
        // more token fill the 5 slots.
        val categoriesAdapterList: List<Any> = categories
            .take(maxCount - if (needsMore) 1 else 0) + (if (needsMore) listOf(MoreButtonToken) else emptyList())
        // Splits the width evenly across the shown items minus one separator each: 500 / 5 - 20 =
        // 80. It must be set before the list is assigned, because the binders read it when they
        // size each view.
        actualCategoryViewWidth = width / categoriesAdapterList.size - separatorThickness
        // Interleaves a separator before every item except the first. Five items become nine
        // entries: c1, S, c2, S, c3, S, c4, S, More.
        categoriesAdapter.list = categoriesAdapterList.withIndex()
            .flatMapTo(ArrayList<Any>()) { (index, it) -> if (index == 0) listOf(it) else listOf(SeparatorToken, it) }
    }

    internal fun openPoiCategorySelection() {
        PoiCategoryListFragment().show(childFragmentManager, "")
    }

    internal fun openPoiCategory(poiCategory: PoiCategory) {
        openRouting(PoisRouting(poiCategory.id))
    }

    // The adapter matches these tokens by identity (===), so only these exact instances select the
    // more button or the separator, never an equal string.
    internal val MoreButtonToken: Any = "More"
    internal val SeparatorToken: Any = "Separator"
    internal var actualCategoryViewWidth = 100f

    // A category is bound as an icon that opens its POI routing. The more token reuses the icon
    // holder but opens the full category picker. Both take the width computed in
    // viewCategoriesList, and separators use their own creator.
    internal val categoriesAdapter: ListAdapter<Any> = CreatorChooserBuilder.buildAdapter {
        chooseTransform(PoiCategoryIconVH, { it as? PoiCategory }) { poiCategory ->
            showPoiCategory(poiCategory)
            setOnClick { openPoiCategory(poiCategory) }
            componentView.layoutParams = componentView.layoutParams.apply {
                width = actualCategoryViewWidth.toInt()
            }
        }
        chooseIf(PoiCategoryIconVH, { it === MoreButtonToken }) {
            showMoreButton()
            setOnClick { openPoiCategorySelection() }
            componentView.layoutParams = componentView.layoutParams.apply {
                width = actualCategoryViewWidth.toInt()
            }
        }
        chooseIf(PoiCategorySeparatorVHCreator(), { it === SeparatorToken })
    }


    // Runs for each child that attaches to this fragment's child manager, so callbacks are set
    // again on children the framework recreates. Unmatched fragments go to the default handling.
    override fun onAttachFragment(fragment: Fragment) {
        when (fragment) {
            is PoiCategoryListFragment -> fragment.interaction =
                object : PoiCategoryListFragment.Interaction {
                    // Read on each access, so the picker sees the current categories, or an empty
                    // list when none are loaded.
                    override val poiCategories: List<PoiCategory> get() = vm.poiCategories.currentValue() ?: emptyList()
                }
            is NavigationContinueLoadFragment -> fragment.onEnd = ::onContinueSuggestionLoadEnd
            is NavigationOptionsDialogFragment -> fragment.interactor =
                object : NavigationOptionsDialogFragment.Interactor {
                    // Hands over the live commands, so the options dialog follows updates instead
                    // of a snapshot.
                    override val commands: LiveData<List<UINavCommand>> get() = vm.navigateCommands
                }
            is ServicesSlidesDialogFragment -> fragment.interactor =
                object : ServicesSlidesDialogFragment.Interactor {
                    override fun onEnd(cancelled: Boolean) {
                        vm.notifyServicesSlidesIntroduced(cancelled)
                    }
                }
            else -> super.onAttachFragment(fragment)
        }
    }

    // Only a successful HasSuggestion result opens the continue dialog. Failures and other results
    // end silently.
    private fun onContinueSuggestionLoadEnd(fetch: Try<NavigationContinueLoadFragment.SuggestionResult>) {
        (fetch.result as? NavigationContinueLoadFragment.SuggestionResult.HasSuggestion)
            ?.let { res ->
                NavigationContinueDialogFragment.create(res.suggestion, nnContext.texts().placeName(res.place))
                    .show(childFragmentManager, null)
            }
    }

    // Turns the debug preference on first, then opens the drawer and shows a confirmation dialog.
    fun enableFeatureEmployees() {
        inject(DebugPreferences).enableEmployeesFeature.value = true
        openDrawer()
        EmployeeFeatureEnabledDialogFragment().show(childFragmentManager, null)
    }

    companion object {
        const val RC_SIGN_IN = 123

        /**
         * Shared across all MainFragment instances and starting at History, so a recreated
         * fragment shows the last chosen section.
         */
        private val globalSelectedSection: Mutable<MainRouting.Section> =
            MutableLiveData(MainRouting.Section.History, distinct = true)
        private val allSections = MainRouting.Section.values().toList()
        /**
         * The single source for both lookup directions. The ids double as menu item ids and graph
         * destination ids.
         */
        private val sectionItemIdMap = mapOf(
            MainRouting.Section.History to R.id.navigation_history,
            MainRouting.Section.Broadcast to R.id.navigation_broadcast,
            MainRouting.Section.Favorites to R.id.navigation_favorites,
            MainRouting.Section.Funerals to R.id.navigation_funerals
        )

        /**
         * Reverse lookup by scanning the map. An id not in the map throws instead of falling back
         * to a default section.
         */
        internal fun sectionOfItemId(itemId: Int): MainRouting.Section {
            return sectionItemIdMap.entries.find { it.value == itemId }?.key
                ?: throw IllegalArgumentException("Cannot get section for menu id $itemId")
        }

        private fun itemIdOfSection(section: MainRouting.Section): Int {
            return sectionItemIdMap[section] ?: throw IllegalArgumentException("Cannot get itemId for section $section")
        }
    }

    private val listsPagerAdapter by lazy {
        object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = allSections.size

            /**
             * Pages follow the enum's declaration order, so a position indexes straight into
             * allSections.
             */
            override fun createFragment(position: Int): Fragment {
                val section = allSections[position]
                return when (section) {
                    MainRouting.Section.History -> HistoryListFragment()
                    MainRouting.Section.Broadcast -> BroadcastEventListFragment()
                    MainRouting.Section.Favorites -> FavoriteListFragment()
                    MainRouting.Section.Funerals -> FuneralListFragment()
                }
            }

        }
    }
}
