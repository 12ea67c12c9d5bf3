/*
 * Shows a form for filtering by year: a list of preset year ranges, a two-thumb range bar and a
 * Gregorian/Hebrew radio group, all tied to the main view model's year model. Values flow from the
 * model into the views through observers bound to the view lifecycle, and user input flows back
 * through select(), selectYears and selectYearType. The model is started on first creation and
 * cancelled when the form is dismissed.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.views.RangeSeekBar
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI.YearBoundsControl
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI.YearType
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.yearsRange
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class YearFormFragment : FormFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_deceased_form_year, container, false)

    override fun onFirstCreate() {
        vm.start()
    }

    override fun onFragmentDismiss() {
        vm.cancel()
    }

    /**
     * Custom getter, so each access reads vmMain.yearModel again instead of caching it.
     */
    private val vm get() = vmMain.yearModel

    override fun initViews() {
        val texts = nnContext.texts()
        val rangeBar = requireView().findViewById<RangeSeekBar<Int>>(R.id.deceasedForm_year_rangebar)

        val yearRangesAdapter = ItemAdapter(
            layoutComponentCreator(R.layout.listitem_years_range).forItem(View::class.java) { item: YearBoundsControl ->
                val itemView = this
                // The row label is formatted from the control's filter; the check mark is read
                // from isSelected only when the row is bound.
                val text: String = texts.yearRange(item.filter)
                itemView.findViewById<CheckedTextView>(R.id.yearsRangeListitem_text).text = text
                itemView.findViewById<CheckedTextView>(R.id.yearsRangeListitem_text).isChecked =
                    item.isSelected
                // A tap only calls select() on the control; the screen updates through the
                // observers below.
                itemView.setOnClickListener { item.select() }
            }
        )

        requireView().findViewById<RecyclerView>(R.id.deceasedForm_year_ranges)
            .adapter = yearRangesAdapter

        vm.boundsControls.observe(viewLifecycleOwner) { list: List<YearBoundsControl> ->
            yearRangesAdapter.list = list
        }

        // New bounds reset the bar's outer limits. Because rows read isSelected only at bind time,
        // notifyDataSetChanged is needed so the check marks match the newly selected preset.
        vm.selectedBounds.observe(viewLifecycleOwner) { range: IntRange ->
            rangeBar.setRangeValues(range.first, range.last)
            yearRangesAdapter.notifyDataSetChanged()
        }

        vm.selectedYears.observe(viewLifecycleOwner) { range: IntRange ->
            rangeBar.selectedMinValue = range.first
            rangeBar.selectedMaxValue = range.last
        }

        // Local mapping from year type to button id; the when in the radio group listener must map
        // the same ids back.
        fun YearType.id() = when(this) {
            YearType.Gregorian -> R.id.deceasedForm_year_type_gregorian
            YearType.Hebrew -> R.id.deceasedForm_year_type_hebrew
        }

        // Looks up one radio button per enum value inside the radio group.
        val yearTypeButtons = YearType.values().map {
            yearType -> requireView().findViewById<RadioGroup>(R.id.deceasedForm_year_radioGroup)
            .findViewById<RadioButton>(yearType.id())
        }.toTypedArray()

        // The checked button's label is bold and the others are normal.
        yearTypeButtons.forEach { button ->
            button.setOnCheckedChangeListener { button, isChecked ->
                button.setTypeface(null, if(isChecked) Typeface.BOLD else Typeface.NORMAL)
            }
        }

        vm.selectedYearType.observe(viewLifecycleOwner) { yearType: YearType ->
            requireView().findViewById<RadioGroup>(R.id.deceasedForm_year_radioGroup)
                .check(yearType.id())
            // Bar labels are formatted in the chosen calendar. For example, the same int is shown
            // as a Hebrew year after switching types, and the redraw request makes the bar show
            // it.
            rangeBar.setValueToString { value: Int -> texts.year(yearType, value) }
            rangeBar.postInvalidateOnAnimation()
        }

        rangeBar.setOnRangeSeekBarChangeListener(object :
            RangeSeekBar.OnRangeSeekBarChangeListener<Int> {
            override fun onRangeSeekBarValuesChanged(
                bar: RangeSeekBar<*>,
                minValue: Int,
                maxValue: Int
            ) {
                // Each drag reports both ends, so the model always gets a full min/max pair.
                vm.selectYears(minValue, maxValue)
            }
        })

        // check() in the observer above also fires this listener when the checked button changes,
        // so the model receives the type it just published. Any id other than the two buttons
        // throws.
        requireView().findViewById<RadioGroup>(R.id.deceasedForm_year_radioGroup)
            .setOnCheckedChangeListener { radioGroup, checkedId ->
                vm.selectYearType(
                    when (checkedId) {
                        R.id.deceasedForm_year_type_gregorian -> YearType.Gregorian
                        R.id.deceasedForm_year_type_hebrew -> YearType.Hebrew
                        else -> throw RuntimeException("Unexpected id for year-type radio button.")
                    }
                )
            }
    }

}
