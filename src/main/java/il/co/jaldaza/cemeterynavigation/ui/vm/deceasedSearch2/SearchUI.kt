package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2

import il.co.jaldaza.cemeterynavigation.data.AreaId
import il.co.jaldaza.cemeterynavigation.data.AvailableCemetery
import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchQuery
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.ui.patterns.TextEditModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.mobile.utils.fetch.Fetch
import java.io.Serializable

interface SearchUI {

    val initialization: Retryable<*>

    val onNonHebrewLetters: Observable<*>
    val fieldFirstName: TextEditModel
    val fieldLastName: TextEditModel
    val fieldFatherName: TextEditModel


    val fieldCemeteryIds: LiveData<Int?>
    fun clearCemeteryField()

    /**
     * This model defines the UI and behaviour of the year selector:
     *  Period list, yearType selector and years range seeker.
     */
    interface YearModel {
        // Both years are inclusive, so selectYears(1990, 1995) selects six years.
        fun selectYears(first: Int, last: Int) = selectYears(first..last)
        fun selectYears(range: IntRange)
        val selectedYears: LiveData<IntRange>

        fun selectYearType(yearType: YearType)
        val selectedYearType: LiveData<YearType>
        val boundsControls: LiveData<List<YearBoundsControl>>
        val selectedBounds: LiveData<IntRange>

        /**
         * List of yearType types, by which the year field can be filtered (Hebrew / Gregorian).
         */
        val yearTypes: List<YearType>

        /**
         * Resets the model to the initial state, where "start" would be needed.
         */
        fun cancel()

        /**
         * Starts the model, after it
         *  - has been reset / canceled,
         *  - and before a new section should take place
         */
        fun start()
    }

    val yearModel: YearModel

    val fieldDeceasedYear: LiveData<YearFilter?>
    fun clearDeceasedYearField()

    val deceasedQuery: DeceasedSearchQuery

    val cemeteriesModel: CemeteriesModel

    interface Area {
        val id: AreaId
        val name: String
        val cemeteries: List<Cemetery>

        val selection: SelectionState

        /**
         * Null until a result count for this area is known.
         */
        val resultsCount: Int?
    }

    interface Cemetery {
        val name: String
        val isSelected: Boolean
        val resultsCount: Int?
    }

    enum class YearType {
        Hebrew, Gregorian
    }

    /**
     * This model defines the UI and behaviour of the cemeteries selector:
     *  Search field, grouped list of cemeteries with checkboxes.
     */
    interface CemeteriesModel {
        val areas: LiveData<List<Area>>

        fun checkArea(area: Area, isChecked: Boolean)
        fun checkCemetery(cemetery: Cemetery, isChecked: Boolean)

        val filterText: LiveData<String>
        fun setFilterText(text: CharSequence)

        /**
         * Resets the selection to the initial state.
         */
        fun reset()

        /**
         * Saves the current selection state.
         */
        fun save()
    }

    val mainAction: LiveData<MainAction>

    /**
     * This type represents the form currently displayed for edit.
     */
    enum class Form {
        Main, Cemetery, Year
    }

    val currentForm: LiveData<Form>
    fun setCurrentForm(form: Form)

    val header: LiveData<Header>

    fun doMainAction() {
        // Calls execute even when the current action's enabled flag is false; currentValue() must
        // already hold an action when this runs.
        mainAction.currentValue().execute()
    }

    // Back may be "consumed" (with a return of true) if the current form is not "Main".
    // Otherwise no operation is performed and false is returned.
    fun doBackAction() : Boolean

    val activeRegion: LiveData<DisplayRegion?>

    fun retrySearch()

    val onAvailableCemeteriesAlert: Observable<List<AvailableCemetery>>
    fun availableCemeteriesAlertConfirm()

    /**
     * The lambda is private so callers go through execute() and cannot swap or read it.
     */
    class MainAction(val type: MainActionType, val enabled: Boolean, private val action: () -> Unit) {
        fun execute() = action.invoke()
    }

    enum class MainActionType { Continue, Results }

    sealed class Header {
        object Title: Header()
        /**
         * The count is a Fetch, so it can be shown while still loading or after a failure, apart
         * from the message.
         */
        data class Results(val count: Fetch<Int>, val message: HeaderMessage) : Header()
    }

    sealed class HeaderMessage {
        object Searching: HeaderMessage()
        object ChooseCemetery: HeaderMessage()
        data class CemeteriesChosen(val count: Int): HeaderMessage()
        object ChooseYear: HeaderMessage()
        object Results: HeaderMessage()
        object Reduce: HeaderMessage()
        object NoResults: HeaderMessage()
    }

    /**
     * Partial covers an area where some, but not all, of its cemeteries are selected.
     */
    enum class SelectionState { All, None, Partial }

    interface YearBoundsControl {
        val filter: YearFilter
        val isSelected: Boolean
        fun select()
    }

    data class YearFilter(val yearType: YearType, val firstYear: Int, val lastYear: Int) : Serializable {
        init {
            // Rejects an inverted range, so firstYear <= lastYear holds for every YearFilter; an
            // empty IntRange such as 5..3 passed to the secondary constructor fails here.
            require(firstYear <= lastYear) {
                "firstYear ($firstYear) must not be greater than lastYear ($lastYear)."
            }
        }

        /**
         * Takes only the range's endpoints, so a stepped range like 1900..1950 step 7 gives
         * lastYear 1950 rather than the last stepped value 1948.
         */
        constructor(yearType: YearType, yearsRange: IntRange) : this(yearType, yearsRange.first, yearsRange.last)
    }
}
