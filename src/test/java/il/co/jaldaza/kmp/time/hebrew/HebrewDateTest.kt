/*
 * Tests the Hebrew calendar: conversion from civil dates, and anniversaries that withYear projects
 * to later years under a strategy, then placed with afterInclusive or add.
 */
package il.co.jaldaza.kmp.time.hebrew

import il.co.jaldaza.kmp.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class HebrewDateTest {

    private val strategy = HebrewYearModifier.Strategy(adarII = false, nextMonth = true)

    @Test
    fun aCivilDateConvertsToItsHebrewDate() {
        assertEquals(HebrewDate(5760, 4, 23), HebrewDate.from(LocalDate.of(2000, 1, 1)))
    }

    @Test
    fun anAdarAnniversaryFallsInAdarIOfALeapYear() {
        // 10 Adar 5783 -> 10 Adar I 5784
        val anniversary = HebrewDate.from(LocalDate.of(2023, 3, 3)).withYear(strategy).afterInclusive(LocalDate.of(2023, 6, 1))
        assertEquals(LocalDate(2024, 2, 19), anniversary.toLocalDate())
    }

    @Test
    fun aMissingThirtiethDayMovesToTheNextMonth() {
        // 30 Heshvan 5783 -> 5784 has a 29-day Heshvan -> 1 Kislev 5784
        val anniversary = HebrewDate.from(LocalDate.of(2022, 11, 24)).withYear(strategy).add(1)
        assertEquals(LocalDate(2023, 11, 14), anniversary.toLocalDate())
        // 5786 is a regular year: Heshvan has 29 days, Kislev 30 -> 1 Kislev 5786
        val inRegularYear = HebrewDate.from(LocalDate.of(2022, 11, 24)).withYear(strategy).add(3)
        assertEquals(LocalDate(2025, 11, 21), inRegularYear.toLocalDate())
    }
}
