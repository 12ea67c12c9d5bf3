/*
 * Text helpers on NavigationTexts that turn broadcast form data into display strings: a gender
 * label with a fallback for null, and one message that lists every failed form check.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastCreateEvent

import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastCreateEvent.BroadcastEventFormVM.ValidationError
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import strings.MsgIds

/**
 * A null gender gets its own message; any other value is delegated to genderName.
 */
fun NavigationTexts.genderNameOrUnknown(gender: Gender?) =
    if (gender == null) {
        getString(MsgIds.broadcast_field_gender_null)
    }
    else {
        genderName(gender)
    }

/**
 * For errors [MissingFirstName, MissingTitle] the result is the start message, a space, then the
 * first-name and title texts joined by ", "; with no errors it is the start message followed by a
 * space.
 */
fun NavigationTexts.broadcastEventValidationFailureMessage(errors: Collection<ValidationError>) = buildString {
    append(getString(MsgIds.broadcast_create_validation_failure_message_start))
    append(' ')
    errors.joinTo(this, ", ") { e ->
        when (e) {
            ValidationError.MissingTime -> MsgIds.broadcast_field_time
            ValidationError.MissingFirstName -> MsgIds.first_name
            ValidationError.MissingLastName -> MsgIds.last_name
            ValidationError.MissingTitle -> MsgIds.broadcast_field_title
        }.run {
            getString(this)
        }
    }
}
