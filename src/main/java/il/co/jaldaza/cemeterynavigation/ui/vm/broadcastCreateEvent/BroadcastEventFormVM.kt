package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastCreateEvent

import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastDeceased
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventDetails
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventDetailsLike
import il.co.jaldaza.cemeterynavigation.ui.patterns.MutableTextEditModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.LocalDate
import il.co.jaldaza.kmp.time.LocalDateTime
import il.co.jaldaza.kmp.time.LocalTime
import il.co.jaldaza.kmp.time.instantAtZone
import il.co.jaldaza.kmp.time.localAtZone

/**
 * The fields of a broadcast event, shared by the create and update screens. Time and title are
 * required; the deceased is optional, but once any part of it is given, both names are required.
 * The event takes place at the chosen time on the day of the event it was reset to, or today.
 */
class BroadcastEventFormVM(
    initial: BroadcastEventDetailsLike?,
    private val clock: Clock = Clock.systemDefaultZone(),
) {
    enum class ValidationError {
        MissingTime,
        MissingFirstName,
        MissingLastName,
        MissingTitle,
    }

    val fieldTitle = MutableTextEditModel()
    val fieldFirstName = MutableTextEditModel()
    val fieldLastName = MutableTextEditModel()
    val fieldGender: Mutable<Gender?> = MutableLiveData<Gender?>(null)
    val fieldTime: Mutable<LocalTime?> = MutableLiveData<LocalTime?>(null)

    // The day of the event the form was reset to; null for a new event (today).
    private var date: LocalDate? = null

    private val _onValidationFailed = Subject<Collection<ValidationError>>()
    val onValidationFailed: Observable<Collection<ValidationError>> get() = _onValidationFailed

    val preview: LiveData<BroadcastEventDetailsLike> = combine(
        combine(fieldTitle.liveText, fieldFirstName.liveText, fieldLastName.liveText) { t, f, l -> Triple(t, f, l) },
        fieldGender,
        fieldTime,
    ) { (title, firstName, lastName), gender, time ->
        details(title, firstName, lastName, gender, time)
    }

    init {
        initial?.let(::reset)
    }

    /**
     * Fills every field from the given event, replacing any edits.
     */
    fun reset(details: BroadcastEventDetailsLike) {
        val local = details.date?.localAtZone(clock.zone)
        date = local?.toLocalDate()
        fieldTitle.edit(details.title ?: "")
        fieldFirstName.edit(details.deceased?.firstName ?: "")
        fieldLastName.edit(details.deceased?.lastName ?: "")
        fieldGender.value = details.deceased?.gender
        fieldTime.value = local?.toLocalTime()
    }

    /**
     * The chosen time, or the current time while none is chosen.
     */
    fun fieldTimeValueOrDefault(): LocalTime =
        fieldTime.value ?: clock.instant().localAtZone(clock.zone).toLocalTime()

    /**
     * The details of the form, or null after telling onValidationFailed what is missing.
     */
    fun validateAndGetDetails(): BroadcastEventDetails? {
        val title = fieldTitle.text.notBlankOrNull()
        val firstName = fieldFirstName.text.notBlankOrNull()
        val lastName = fieldLastName.text.notBlankOrNull()
        val gender = fieldGender.value
        val time = fieldTime.value
        val hasDeceased = firstName != null || lastName != null || gender != null

        val errors = listOfNotNull(
            ValidationError.MissingTitle.takeIf { title == null },
            ValidationError.MissingFirstName.takeIf { hasDeceased && firstName == null },
            ValidationError.MissingLastName.takeIf { hasDeceased && lastName == null },
            ValidationError.MissingTime.takeIf { time == null },
        )
        if (errors.isNotEmpty()) {
            _onValidationFailed(errors)
            return null
        }
        return details(title, firstName, lastName, gender, time)
    }

    private fun details(
        title: String?,
        firstName: String?,
        lastName: String?,
        gender: Gender?,
        time: LocalTime?,
    ): BroadcastEventDetails {
        val first = firstName.notBlankOrNull()
        val last = lastName.notBlankOrNull()
        return BroadcastEventDetails(
            title = title.notBlankOrNull(),
            deceased = if (first == null && last == null && gender == null) null
                else BroadcastDeceased(first, last, gender),
            date = time?.let {
                LocalDateTime.of(date ?: LocalDate.now(clock), it).instantAtZone(clock.zone)
            },
        )
    }

    private fun String?.notBlankOrNull() = this?.takeIf { it.isNotBlank() }
}
