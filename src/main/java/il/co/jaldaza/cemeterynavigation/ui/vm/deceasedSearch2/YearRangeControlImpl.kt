/*
 * An era control that reports its filter and whether it is selected, and forwards select to the
 * given callback.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2

internal class YearRangeControlImpl(
    override val filter: SearchUI.YearFilter,
    override val isSelected: Boolean,
    private val select: () -> Unit
) : SearchUI.YearBoundsControl {

    override fun select() {
        select.invoke()
    }

}
