/*
 * Tests the event form view model with a test clock fixed to a morning in UTC. Field edits feed
 * validateAndGetDetails, which either returns the details or returns null and publishes every
 * failure as one collection through onValidationFailed; the test lets that delivery run by idling
 * the main looper.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastCreateEvent

import android.os.Looper
import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastDeceased
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastCreateEvent.BroadcastEventFormVM.ValidationError
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.time.Instant
import il.co.jaldaza.kmp.time.LocalTime
import il.co.jaldaza.kmp.time.TestClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Create/edit event form: time and title are required, and a deceased once begun needs both
 * names; the event is at the chosen time on the clock's day.
 */
@RunWith(RobolectricTestRunner::class)
class BroadcastEventFormVMTest {
    private val clock = TestClock().apply { millis = Instant.parse("2030-05-01T08:00:00Z").toEpochMilli() }
    private val form = BroadcastEventFormVM(null, clock)

    @Test
    fun missingFieldsAreReportedAndNothingIsReturned() {
        val failures = mutableListOf<Collection<ValidationError>>()
        form.onValidationFailed.subscribe(Lifetime.forever) { failures += it }
        // Only a first name is filled in, which begins a deceased, so the missing last name is
        // reported too; gender is not among the errors.
        form.fieldFirstName.edit("Yosef")

        val details = form.validateAndGetDetails()
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(details)
        // One publication carries the title, last name and time errors, in that order.
        assertEquals(
            listOf(listOf(ValidationError.MissingTitle, ValidationError.MissingLastName, ValidationError.MissingTime)),
            failures
        )
    }

    @Test
    fun aCompleteFormGivesTheEventOnTheClocksDayAtTheChosenTime() {
        form.fieldTitle.edit("Funeral")
        form.fieldFirstName.edit("Yosef")
        form.fieldLastName.edit("Cohen")
        form.fieldGender.value = Gender.Male
        form.fieldTime.value = LocalTime.of(14, 30)

        val details = form.validateAndGetDetails()

        assertEquals("Funeral", details?.title)
        assertEquals(BroadcastDeceased("Yosef", "Cohen", Gender.Male), details?.deceased)
        // The clock reads 08:00Z, so 14:30 on its day is 14:30Z on the same date.
        assertEquals(Instant.parse("2030-05-01T14:30:00Z"), details?.date)
    }
}
