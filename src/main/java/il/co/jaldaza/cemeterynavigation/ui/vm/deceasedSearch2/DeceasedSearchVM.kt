/*
 * Drives a deceased-search screen whose name, personal-id, year and cemetery fields build a query
 * that is previewed against the data repository. The preview's counts and flags decide the header
 * and whether the main action is enabled. Cemetery data loads for the active region; after each
 * load an available-cemeteries alert may be raised and a preview is started. Every field change
 * goes through refreshResults, but a preview runs only when a first or last name is filled. The
 * screen moves among the Main, Cemetery and Year forms through currentForm, and header and
 * mainAction are rebuilt for each form via switchMap.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.AvailableCemetery
import il.co.jaldaza.cemeterynavigation.data.CemeteriesData
import il.co.jaldaza.cemeterynavigation.data.CemeteryId
import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchQuery
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedResultsRouting
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.cemeterynavigation.services.serviceArea.ServiceRegionManager
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.cemeterynavigation.ui.patterns.MutableTextEditModel
import il.co.jaldaza.cemeterynavigation.ui.patterns.TextEditModel
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.getValue
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.setValue
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.kmp.reactive.withDefault
import il.co.jaldaza.kmp.reactive.autoRetryable
import il.co.jaldaza.kmp.reactive.autoRetryableBy
import il.co.jaldaza.kmp.time.hours
import il.co.jaldaza.kmp.utils.isLetter
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import kotlinx.coroutines.delay
import kotlinx.serialization.builtins.serializer

/**
 * A letter outside the Hebrew alef..tav range.
 */
private fun Char.isNonHebrewLetter() = ('א' > this || 'ת' < this) && isLetter()

class DeceasedSearchVM : BaseViewModel(), SearchUI {

    private val dataRepo: DataRepo = inject(DataRepo)

    //region - fields
    private fun newNameField() = MutableTextEditModel({ onExceptCemeteryChange() }, { _, new ->
        true
    })
    // Each name field refreshes the preview on every change, and its second lambda returns true
    // for any edit, so no input is rejected here.
    private val _fieldFirstName = newNameField()
    private val _fieldLastName = newNameField()
    private val _fieldFatherName = newNameField()

    override val fieldFirstName: TextEditModel
        get() = _fieldFirstName

    override val fieldLastName: TextEditModel
        get() = _fieldLastName

    override val fieldFatherName: TextEditModel
        get() = _fieldFatherName

    val test = 3

    // Holds the committed cemetery choice and starts empty; any change to it refreshes the preview
    // through onCemeteryChange.
    private val _fieldCemeteryIds = MutableLiveData(emptySet<CemeteryId>(), { onCemeteryChange() }, true)
    // Only a count is exposed, null for no choice: {4, 9} gives 2 and an empty set gives null.
    override val fieldCemeteryIds: LiveData<Int?> = _fieldCemeteryIds.map { ids ->
        if (ids.isEmpty()) null else ids.size
    }
    // A null year filter means no year limit, so deceasedQuery then sends null for both the from
    // and the to dates.
    override val fieldDeceasedYear = MutableLiveData<SearchUI.YearFilter?>(null, { onExceptCemeteryChange() }, true)
    // Changes here refresh the preview, but isFirstLastNameFulfilled ignores this field, so a
    // personal id alone never produces a preview.
    val fieldPersonalId = MutableTextEditModel({ onExceptCemeteryChange() })
    //endregion

    //region - data retrieval
    private val cemeteriesDataRetryable = autoRetryableBy(inject(ServiceRegionManager).activeRegionId) { id ->
        id ?: return@autoRetryableBy null
        // Reloads whenever the active region id changes; a null id ends the load with a null
        // result before any repository call.
        CemeteriesData(dataRepo.getCemeteries(id)).apply {
            // The alert check catches its own exceptions inside runCatching, so an alert failure
            // cannot fail the cemetery load; the preview refresh runs after the check.
            alertAvailableCemeteriesIfNeeded()
            refreshResults()
        }
    }
    override val activeRegion = inject(ServiceRegionManager).activeRegion
    // Exposes only the result part of the loader's state, which the cemetery chooser reads as its
    // data.
    val cemeteriesDataLive = cemeteriesDataRetryable.state.map { it.result }
    //endregion

    //region - available cemeteries alert
    override val onAvailableCemeteriesAlert = Subject<List<AvailableCemetery>>()
    // Preference flag created with a 24-hour timeout that reads false when unset; while it is
    // true, alertAvailableCemeteriesIfNeeded returns at once.
    private var availableCemeteriesAlerted by inject(SharedPreferencesService).bundle("screen-deceased-search")
        .timeoutProperty("availableCemeteriesAlerted", Boolean.serializer(), 24.hours).withDefault(false)
    // Only this confirmation sets the flag; raising the alert does not, so an unconfirmed alert
    // can fire again on the next cemetery load.
    override fun availableCemeteriesAlertConfirm() {
        availableCemeteriesAlerted = true
    }

    private suspend fun alertAvailableCemeteriesIfNeeded() {
        if (availableCemeteriesAlerted) return
        runCatching {
            // Emits only a non-empty list; a null or empty list, a missing region, or any
            // exception leaves the alert unsent.
            dataRepo.getAvailableCemeteries(regionId ?: return)?.takeIf { it.isNotEmpty() }?.let {
                onAvailableCemeteriesAlert(it)
            }
        }
    }
    //endregion

    override val initialization: Retryable<*> = cemeteriesDataRetryable

    // Read at call time, null while no region is active; every deceasedQuery copies it.
    private val regionId: RegionId? get() = activeRegion.currentValue()?.id

    override fun setCurrentForm(form: SearchUI.Form) {
        currentForm.value = form
    }

    // Rebuilt on every read from the current field values. The from date is the first day of
    // firstYear, and the to date is the day before the year after lastYear starts.
    override val deceasedQuery: DeceasedSearchQuery
        get() = DeceasedSearchQuery(
            firstName = _fieldFirstName.text,
            lastName = _fieldLastName.text,
            fatherName = _fieldFatherName.text,
            personalId = fieldPersonalId.text,

            fromDeceasedDate = fieldDeceasedYear.value?.startDate,
            toDeceasedDate = fieldDeceasedYear.value?.lastDate,

            cemeteryIds = _fieldCemeteryIds.value,
            regionId = regionId
        )

    override val onNonHebrewLetters: Observable<*>
        get() = _onNonHebrewLetters

    // Waits before querying so fast typing doesn't trigger a search per keystroke
    private val resultsPreview_retryable = autoRetryable {
        // Without a first or last name the preview result is null, which the Main header shows as
        // Title and the main action treats as disabled.
        if (!isFirstLastNameFulfilled()) return@autoRetryable null
        delay(1200)
        // The query is read after the wait, so edits made during the delay are included.
        dataRepo.searchDeceasedsPreview(deceasedQuery)
    }
    // Fetch state of the preview (Loading, Failure or Success), which the header, the main action
    // and the cemetery chooser all read.
    private val _resultsPreview = resultsPreview_retryable.state

    private val _onNonHebrewLetters = Subject<Unit>()

    //region - models
    private val cemeteryChooseModel: NewCemeteryChooseModelImpl by lazy {
        // Created on first use with a getter for the committed ids, the cemetery data and the
        // preview's detailed count; it runs in this view model's scope.
        NewCemeteryChooseModelImpl(
            NewCemeteryChooseModelImpl.Params(
                { _fieldCemeteryIds.value },
                cemeteriesDataLive,
                _resultsPreview.map {
                    // Null while the preview has no result.
                    it.result?.detailedResultsCount
                }
            ),
            coroutineScope = this,
        )
    }
    // Forwards the cemetery form's calls to cemeteryChooseModel. reset reinitialises the chooser;
    // only save copies its current selection into _fieldCemeteryIds, and that copy triggers a
    // preview refresh.
    override val cemeteriesModel: SearchUI.CemeteriesModel = object : SearchUI.CemeteriesModel {
        override fun checkArea(area: SearchUI.Area, isChecked: Boolean) {
            cemeteryChooseModel.checkArea(area, isChecked)
        }

        // A null area list from the chooser is shown as empty.
        override val areas = cemeteryChooseModel.areas.map { it ?: emptyList() }

        override fun checkCemetery(cemetery: SearchUI.Cemetery, isChecked: Boolean) {
            cemeteryChooseModel.checkCemetery(cemetery, isChecked)
        }

        override val filterText: LiveData<String>
            get() = cemeteryChooseModel.filterText

        override fun setFilterText(text: CharSequence) {
            cemeteryChooseModel.setFilterText(text)
        }

        override fun reset() {
            cemeteryChooseModel.init()
        }

        override fun save() {
            _fieldCemeteryIds.value = cemeteryChooseModel.selectedCemeteryIds.currentValue()
        }
    }
    // Bound to fieldDeceasedYear; back from the Year form cancels it, and clearDeceasedYearField
    // clears the year through it.
    val yearChooseModel = YearFormVM2(fieldDeceasedYear)
    //endregion

    //region - UI
    override val currentForm: Mutable<SearchUI.Form> = MutableLiveData(SearchUI.Form.Main, null, true)
    // header and mainAction each switch to a fresh LiveData whenever currentForm changes, so only
    // the current form's sources are followed.
    override val mainAction: LiveData<SearchUI.MainAction> = currentForm.switchMap(::mainAction)
    override fun doMainAction() {
        super.doMainAction()
    }
    override val header: LiveData<SearchUI.Header> = currentForm.switchMap(::header)

    // A Loading or Failure preview gives a Searching header on every form, carrying that same
    // fetch as its count.
    private fun header(form: SearchUI.Form): LiveData<SearchUI.Header> = _resultsPreview.switchMap { resultsPreviewFetch ->
        when (resultsPreviewFetch) {
            is Loading, is Failure -> ConstLiveData(SearchUI.Header.Results(resultsPreviewFetch as Fetch<Nothing>, SearchUI.HeaderMessage.Searching))
            is Success -> {
                val result = resultsPreviewFetch.result
                when (form) {
                    SearchUI.Form.Main -> ConstLiveData(
                        if (result == null) SearchUI.Header.Title // initial (search prompt)
                        else SearchUI.Header.Results(
                            count = Success(result.resultsCount),
                            message = when {
                                // Zero is checked first, so a count of 0 gives NoResults even when
                                // allowResults is true; otherwise allowResults picks Results over
                                // Reduce.
                                result.resultsCount == 0 -> SearchUI.HeaderMessage.NoResults
                                result.allowResults -> SearchUI.HeaderMessage.Results
                                else -> SearchUI.HeaderMessage.Reduce
                            }
                        )
                    )

                    // The Cemetery form follows the chooser's live count and selection instead of
                    // the preview's count: a null count shows 0, three chosen cemeteries give
                    // CemeteriesChosen(3), and none gives ChooseCemetery.
                    SearchUI.Form.Cemetery -> combine(
                        cemeteryChooseModel.resultCount,
                        cemeteryChooseModel.selectedCemeteryIds
                    ) { count, chosenCemeteries ->
                        SearchUI.Header.Results(
                            count = Success(count ?: 0),
                            message = if (chosenCemeteries.isEmpty()) SearchUI.HeaderMessage.ChooseCemetery
                            else SearchUI.HeaderMessage.CemeteriesChosen(chosenCemeteries.size)
                        )
                    }

                    // The Year form shows the last preview count, or 0 when there is no result.
                    SearchUI.Form.Year -> ConstLiveData(
                        SearchUI.Header.Results(
                            count = Success(result?.resultsCount ?: 0),
                            message = SearchUI.HeaderMessage.ChooseYear
                        )
                    )
                }
            }
        }
    }

    // Returns true when back only left a sub-form, and false on Main so that the caller handles
    // it. Leaving the Cemetery form this way skips save, so its selection is not committed.
    override fun doBackAction(): Boolean {
        when (currentForm.currentValue()) {
            SearchUI.Form.Main -> return false
            SearchUI.Form.Cemetery -> {
                setCurrentForm(SearchUI.Form.Main)
                return true
            }

            SearchUI.Form.Year -> {
                setCurrentForm(SearchUI.Form.Main)
                // Back cancels the year edit, while the Year form's Continue action only switches
                // forms.
                yearChooseModel.cancel()
                return true
            }
        }
    }

    // Setting the empty set fires onCemeteryChange, which refreshes the preview.
    override fun clearCemeteryField() {
        _fieldCemeteryIds.value = emptySet()
    }

    override fun clearDeceasedYearField() {
        yearChooseModel.clear()
    }
    //endregion

    //region - hidden
    private fun showResults() {
        // The results screen gets a query built from the fields at the moment the action runs.
        inject(ScreensService).openRouting(DeceasedResultsRouting(deceasedQuery))
    }

    private fun mainAction(currentForm: SearchUI.Form): LiveData<SearchUI.MainAction> {
        return when (currentForm) {
            // Results is enabled only when the preview result allows results; a missing result
            // disables it.
            SearchUI.Form.Main -> _resultsPreview.map { resultsPreviewFetch ->
                val resultsPreview = resultsPreviewFetch.result
                SearchUI.MainAction(
                    type = SearchUI.MainActionType.Results,
                    enabled = resultsPreview?.allowResults ?: false,
                    action = {
                        showResults()
                    }
                )
            }

            // Continue follows the chooser's allowContinue; running it saves the selection and
            // then returns to Main.
            SearchUI.Form.Cemetery -> cemeteryChooseModel.allowContinue.map {
                SearchUI.MainAction(
                    type = SearchUI.MainActionType.Continue,
                    enabled = it,
                    action = {
                        cemeteriesModel.save()
                        setCurrentForm(SearchUI.Form.Main)
                    }
                )
            }

            // Continue on the Year form is always enabled and only returns to Main.
            SearchUI.Form.Year -> ConstLiveData(
                SearchUI.MainAction(
                    SearchUI.MainActionType.Continue,
                    enabled = true,
                    action = {
                        setCurrentForm(SearchUI.Form.Main)
                    }
                )
            )
        }
    }
    //endregion

    private fun logError(message: String) {
    }

    // Every field change and each cemetery load go through this method to re-run the preview
    // loader.
    private fun refreshResults() {
        resultsPreview_retryable.refresh()
    }

    // Exposed to the UI; it calls retry on the same loader, whereas field changes call refresh.
    override fun retrySearch() {
        resultsPreview_retryable.retry()
    }

    // Either name is enough, and whitespace-only text counts as empty: a blank first name with
    // last name "a" passes.
    private fun isFirstLastNameFulfilled(): Boolean {
        return _fieldFirstName.text.isNotBlank() || _fieldLastName.text.isNotBlank()
    }

    // Called by the name, personal-id and year fields.
    private fun onExceptCemeteryChange() {
        refreshResults()
    }

    // Called by the cemetery-id field.
    private fun onCemeteryChange() {
        refreshResults()
    }

    override val yearModel: SearchUI.YearModel
        get() = yearChooseModel
}
