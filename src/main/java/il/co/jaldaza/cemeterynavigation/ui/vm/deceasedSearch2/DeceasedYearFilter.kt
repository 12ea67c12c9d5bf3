/*
 * Turns a YearFilter into date bounds using its year type's calendar. The range starts on the
 * first day of firstYear and ends the day before the year after lastYear starts, so whole years
 * are included. For Gregorian 1990..1992 this gives 1990-01-01..1992-12-31.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2

import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI.YearFilter
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI.YearType
import il.co.jaldaza.kmp.time.LocalDate

val YearType.ops: DeceasedYearOps
	get() = DeceasedYearOps.of(this)

val YearFilter.startDate: LocalDate
	get() = DeceasedYearOps.of(yearType).startOfYear(firstYear)

val YearFilter.lastDate: LocalDate
	get() = endDate.minusDays(1)

val YearFilter.endDate: LocalDate
	get() = DeceasedYearOps.of(yearType).startOfYear(lastYear + 1)

val YearFilter.dateRange
	get() = startDate..lastDate

val YearFilter.yearsRange
	get() = firstYear..lastYear
