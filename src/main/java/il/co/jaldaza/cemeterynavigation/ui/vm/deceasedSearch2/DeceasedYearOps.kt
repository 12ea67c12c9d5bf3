package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2

import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI.YearType
import il.co.jaldaza.kmp.time.LocalDate
import il.co.jaldaza.kmp.time.LocalDateLike
import il.co.jaldaza.kmp.time.hebrew.HebrewDate
import java.io.Serializable

/**
 * Provides facilities for operations around the year provided by deceased and users.
 */
interface DeceasedYearOps : Serializable {
	/**
	 * Converts a year of this calendar to the Gregorian year
	 */
	fun yearToGregorian(year: Int): Int

	/**
	 * Converts Gregorian year to the year of this calendar
	 */
	fun yearFromGregorian(gregorianYear: Int): Int

	fun yearFrom(temporal: LocalDateLike): Int

	fun startOfYear(year: Int): LocalDate

	private object Hebrew : DeceasedYearOps {

		/**
		 * Fixed offset, e.g. 5784 - 3760 = 2024; it ignores that the Hebrew year begins in autumn.
		 */
		private val yearDiffToGregorian = 3760

		override fun yearToGregorian(year: Int) = year - yearDiffToGregorian

		override fun yearFromGregorian(gregorianYear: Int) = gregorianYear + yearDiffToGregorian

		/**
		 * Year taken from the actual Hebrew date, so it can differ from yearFromGregorian near the
		 * year boundary.
		 */
		override fun yearFrom(temporal: LocalDateLike) = HebrewDate.from(temporal).year

		/**
		 * Start of the Hebrew year, civil month 1 day 1, as a Gregorian date.
		 */
		override fun startOfYear(year: Int) = HebrewDate.ofCivil(year, 1, 1).toLocalDate()

	}

	private object Gregorian : DeceasedYearOps {

		override fun yearToGregorian(year: Int) = year

		override fun yearFromGregorian(gregorianYear: Int) = gregorianYear

		override fun yearFrom(temporal: LocalDateLike) = temporal.toLocalDate().year

		override fun startOfYear(year: Int): LocalDate = LocalDate.of(year, 1, 1)

	}

	companion object {

		/**
		 * Both implementations are stateless singletons, so every call returns the same instance.
		 */
		fun of(type: YearType): DeceasedYearOps = when (type) {
			YearType.Hebrew -> Hebrew
			YearType.Gregorian -> Gregorian
		}

	}
}
