/*
 * Turns domain values into display strings: places, deceased records, floors, routes, prayer sets,
 * dates and loading states. Most methods look up a localized message by MsgId through the
 * AppContext and fill its placeholders with formatMessage; a few use fixed format strings instead.
 * The helpers build on each other. distance, coordinates, accuracy and the percentage text all use
 * the private Double.toString rounding. placeName dispatches on a PlaceUnion's value and reuses
 * the deceased-name and location-label helpers. The date methods share formatters created once per
 * instance.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchQuery
import il.co.jaldaza.cemeterynavigation.data.Floor
import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.data.InsideFloor
import il.co.jaldaza.cemeterynavigation.data.OutsideFloor
import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.data.Poi
import il.co.jaldaza.cemeterynavigation.data.PrayerSet
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.anniversary.DeceasedEvent
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.cemeterynavigation.services.routes.ComputeQueryProgressInfo
import il.co.jaldaza.cemeterynavigation.services.routes.myLocationLabel
import il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus.parkingLabel
import il.co.jaldaza.cemeterynavigation.ui.getString
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI
import il.co.jaldaza.cemeterynavigation.ui.vm.main.DeceasedWithReminder
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesRouteUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI
import il.co.jaldaza.kmp.messages.formatMessage
import il.co.jaldaza.kmp.messages.formatMessageOrNull
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.DateTimeFormatter
import il.co.jaldaza.kmp.time.LocalDate
import il.co.jaldaza.kmp.time.LocalTime
import il.co.jaldaza.kmp.time.hebrew.HebrewDateFormatter
import il.co.jaldaza.navigation.data.LabeledLocation
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.logic.calcDuration
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import strings.MsgId
import strings.MsgIds

/**
 * Yields the Deceased only for a Concrete destination whose place is non-null and visits as a
 * deceased. AnyGate and any other destination give null.
 */
private fun RoutesUI.Destination.asDeceasedOrNull(): Deceased? = when(this) {
    is RoutesUI.Destination.Concrete -> place?.visitOrNull(
        ifDeceased = { it },
    )
    else                             -> null
}

/**
 * Rounds to at most decimalDigitsLimit decimals: it scales, rounds to a Long and scales back, then
 * uses Double's own text form. With limit 1, 1.234 becomes 12.34, rounds to 12 and prints as 1.2,
 * while 2.0 prints as 2.0, not 2. A limit of 0 prints the rounded Long, and a negative limit
 * throws.
 */
private fun Double.toString(
    decimalDigitsLimit: Int
): String = when {
    decimalDigitsLimit < 0  -> throw IllegalArgumentException("decimalDigitsLimit must not be negative. value: $decimalDigitsLimit")
    decimalDigitsLimit == 0 -> roundToLong().toString()
    else                    -> {
        val times = 10.0.pow(decimalDigitsLimit)
        val long = (this * times).roundToLong()
        (long / times).toString()
    }
}

/**
 * LRM (left-to-right mark)
 */
private const val LRM = "\u200e"

/**
 * RLM (right-to-left mark)
 */
private const val RLM = "\u200f"

/**
 * All fields are vals set at construction. The no-argument constructor injects the AppContext.
 */
class NavigationTexts(
    internal val context: AppContext
) {
    val clock: Clock = Clock.systemDefaultZone()

    constructor() : this(inject(AppContext))

    fun getString(msgId: MsgId): String = context.getString(msgId)

    fun metersFormDestinationText(meters: Int, seconds: Int): CharSequence =
        "${meters}m from destinationQuery, ${durationWords(seconds)}"

    /**
     * Values of 1000 and up switch to kilometres with one decimal: 1234 gives 1.2, and exactly
     * 1000 gives 1.0. Below that the whole meter count is formatted, so 999 stays 999.
     */
    fun distance(meters: Int): String {
        return if (meters >= 1000) {
            val km = (meters / 1000.0).toString(1)
            context.getString(MsgIds.x_kilometers_short).formatMessage(km)
        } else {
            context.getString(MsgIds.x_meters_short).formatMessage(meters)
        }
    }

    /**
     * Splits seconds into whole minutes and the remainder. 125 gives 2 and 5 for the
     * two-placeholder string. Anything under 60, such as 45, uses the one-placeholder string with
     * the raw seconds.
     */
    fun durationWords(seconds: Int): String {
        val minutes = seconds / 60
        val secondsLeft = seconds % 60
        return if (minutes == 0)
            "{0} \u05e9\u05e0\u05d9\u05d5\u05ea".formatMessage(seconds)
        else
            "{0} \u05d3\u05e7\u05f3 \u05d5{1} \u05e9\u05e0\u05d9\u05d5\u05ea".formatMessage(minutes, secondsLeft)
    }

    /**
     * Rounds to the nearest minute and uses the minutes string only from 2 up. 90 seconds is 1.5
     * and rounds to 2. 89 rounds to 1, so it is shown as 89 seconds.
     */
    fun approximatedDuration(seconds: Int): String {
        val minutes = (seconds.toDouble() / 60).roundToInt()
        return if (minutes >= 2) {
            "\u05db\u05be{0} \u05d3\u05e7\u05d5\u05ea".formatMessage(minutes)
        } else {
            "\u05db\u05be{0} \u05e9\u05e0\u05d9\u05d5\u05ea".formatMessage(seconds)
        }
    }

    /**
     * Dispatches on the runtime type of placeValue. A Deceased uses the deceased-name path. A Poi
     * falls back from its own name, to its category name inside a template, to a generic name;
     * blank names count as missing. A LabeledLocation uses its known label or else its
     * coordinates. Any other value type throws an Error.
     */
    fun placeName(placeUnion: PlaceUnion): String {
        return when (val place = placeUnion.placeValue) {
            is Deceased -> placeName(place)
            is Poi -> {
                val poiName = place
                    .name
                    .takeIf { it.isNotBlank() }
                    ?: run {
                        place.category
                            .name
                            .takeIf {
                                it.isNotBlank()
                            }
                            ?.let { categoryName ->
                                context.getString(MsgIds.default_poi_name_of_category_x)
                                    .formatMessage(categoryName)
                            }
                            ?: context.getString(MsgIds.default_poi_name)
                    }
                poiName
            }
            is LabeledLocation -> {
                locationLabel(place)
                    ?: context.getString(MsgIds.geo_point_x).formatMessage(coordinates(place.location))
            }
            else -> throw Error("Unreachable code")
        }
    }

    fun placeName(deceased: ShortenedDeceased): String = deceasedFullName(deceased)

    /**
     * Labels with no known name fall back to the generic geo-point text.
     */
    fun locationLabelOrDefault(labeledLocation: LabeledLocation): String {
        return locationLabel(labeledLocation) ?: context.getString(MsgIds.geo_point)
    }

    fun locationLabel(labeledLocation: LabeledLocation): String? {
        return locationLabelName(labeledLocation.label)
    }

    /**
     * Only the my-location and parking label constants have names. Every other label, including
     * null, gives null, and arrivalTitleParking depends on the parking entry being here.
     */
    private fun locationLabelName(label: String?): String? {
        val id: MsgId? = when (label) {
            myLocationLabel -> MsgIds.my_location
            parkingLabel -> MsgIds.parking_place_name
            else -> null
        }
        return id?.let { context.getString(it) }
    }

    /**
     * When visitOrNull returns a name from locationLabelOrDefault, that name is used. Otherwise
     * the full placeName rules apply.
     */
    private fun originName(placeUnion: PlaceUnion) = placeUnion
        .visitOrNull(::locationLabelOrDefault)
        ?: placeName(placeUnion)

    /**
     * Prints both coordinates rounded to six decimals. Latitude 31.1234567 scales to 31123456.7,
     * rounds to 31123457 and prints as 31.123457. Whole values keep a trailing .0.
     */
    fun coordinates(location: NavLocation): String {
        // Left-to-right mark keeps the coordinates in order inside right-to-left text
        return "\u200e" + location.lat.toString(6) + ", " + location.lng.toString(6)
    }

    /**
     * Gives an empty string when neither name is usable, so callers always get text.
     */
    fun deceasedFullName(deceased: ShortenedDeceased): String {
        return deceasedFullName(deceased.firstName, deceased.lastName, deceased.gender) ?: ""
    }

    /**
     * Null and blank names are both turned into null before formatting, so a name of only spaces
     * behaves like a missing one.
     */
    fun deceasedFullName(
        firstName: String?,
        lastName: String?,
        gender: Gender?
    ): String? {
        return deceasedFullNameNotBlank(
            firstName.takeIf { !it.isNullOrBlank() },
            lastName.takeIf { !it.isNullOrBlank() },
            gender
        )
    }

    /**
     * Joins whichever names are present with one space, so first A and last B give "A B". With
     * neither name it returns null before the gender step. A null gender returns the bare name;
     * otherwise the name fills the male or female rip template.
     */
    fun deceasedFullNameNotBlank(
        firstName: String?,
        lastName: String?,
        gender: Gender?
    ): String? {
        val fullName: String = when {
            firstName != null && lastName != null -> firstName + " " + lastName
            firstName != null -> firstName
            lastName != null -> lastName
            else -> return null
        }
        return when(gender) {
            null -> fullName
            Gender.Male -> context.getString(MsgIds.name_x_rip_male).formatMessage(fullName)
            Gender.Female -> context.getString(MsgIds.name_x_rip_female).formatMessage(fullName)
        }
    }

    /**
     * Fills fixed templates without null or blank checks. The two-argument call from
     * deceasedFullName(query) resolves here, because the public three-argument overload has no
     * default for gender.
     */
    private fun deceasedFullName(
        firstName: String?,
        lastName: String?,
        abbreviation: String? = null
    ): String {
        return if (abbreviation != null) {
            "{0} {1} {2}".formatMessage(firstName, lastName, abbreviation)
        } else {
            "{0} {1}".formatMessage(firstName, lastName)
        }
    }

    fun deceasedFullName(query: DeceasedSearchQuery): String =
        deceasedFullName(query.firstName, query.lastName)

    private fun abbreviationFor(deceased: ShortenedDeceased): String? {
        return when (deceased.gender) {
            null -> null
            Gender.Male -> "\u05d6\u05f4\u05dc"
            Gender.Female -> "\u05e2\u05f4\u05d4"
        }
    }

    /**
     * Destructures each locationInCemetery entry into two parts joined by a space, and joins the
     * entries with " | ": entries (A, 3) and (B, 12) give "A 3 | B 12". A null list gives null; an
     * empty list gives an empty string.
     */
    fun deceasedPlaceInCemeteryDescription(deceased: ShortenedDeceased): String? {
        return deceased.locationInCemetery?.joinToString(" | ") { (item, identifier) ->
            "$item $identifier"
        }
    }

    /**
     * Puts the place description, cemetery name and hevra kadisha name on separate lines in that
     * order, dropping null ones. If all three are null the result is empty.
     */
    fun deceasedPlaceLineSeparated(deceased: ShortenedDeceased): String {
        return arrayOf(
            deceasedPlaceInCemeteryDescription(deceased),
            cemeteryName(deceased),
            deceased
                .hevraKadisha
                ?.name
        )
            .asSequence()
            .filterNotNull()
            .joinToString(separator = "\n")
    }

    /**
     * When both parent names exist they share one template. A single name is returned as is,
     * without the template, and no names give null.
     */
    private fun deceasedParents(deceased: ShortenedDeceased): String? {
        val father = deceased.fatherName
        val mother = deceased.motherName

        return when {
            mother != null && father != null -> {
                context.getString(MsgIds.text_father_x_and_mother_x).formatMessage(father, mother)
            }
            mother != null -> mother
            father != null -> father
            else -> null
        }
    }

    /**
     * No parents give null. Otherwise the parents text fills the son-of template chosen by gender.
     */
    fun deceasedParentsSon(deceased: ShortenedDeceased): String? =
        deceasedParents(deceased)?.let { fatherAndMother ->
            sonOfX(deceased.gender).formatMessage(fatherAndMother)
        }

    /**
     * Hebrew dates use the formatter built with the context locale at construction. Gregorian
     * dates always use the numeric day.month.year pattern, whatever the locale.
     */
    fun dateHeb(date: LocalDate): String = appHebrewDateFormatter.format(date)
    fun dateGre(date: LocalDate): String = gregorianShortFormatter.format(date)

    fun date(yearType: SearchUI.YearType, date: LocalDate): String {
        return when (yearType) {
            SearchUI.YearType.Gregorian -> dateGre(date)
            SearchUI.YearType.Hebrew -> dateHeb(date)
        }
    }

    /**
     * This calendar-less overload is always Gregorian.
     */
    fun date(date: LocalDate): String = dateGre(date)

    /**
     * Gregorian years print as plain integers. Hebrew years go through the shared Hebrew
     * formatter.
     */
    fun year(yearType: SearchUI.YearType, year: Int): String {
        return when (yearType) {
            SearchUI.YearType.Gregorian -> year.toString()
            SearchUI.YearType.Hebrew -> appHebrewDateFormatter.formatYear(year)
        }
    }

    /**
     * Equal first and last years print once. Otherwise both years are printed with the separator
     * between them, each in the filter's calendar.
     */
    fun yearRange(deceasedYearFilter: SearchUI.YearFilter): String {
        val firstYear = deceasedYearFilter.firstYear
        val lastYear = deceasedYearFilter.lastYear
        val yearType = deceasedYearFilter.yearType
        return if (firstYear == lastYear) year(yearType, firstYear)
        else year(yearType, firstYear) + " \u2013 " + year(yearType, lastYear)
    }

    /**
     * Only Female picks the female template; Male and null both get the male one.
     */
    private fun sonOfX(gender: Gender?): String {
        return when (gender) {
            Gender.Female -> context.getString(MsgIds.son_of_x_female)
            else -> context.getString(MsgIds.son_of_x_male)
        }
    }

    /**
     * Same rule as sonOfX: a null gender uses the male template.
     */
    private fun deceasedInX(gender: Gender?): String {
        return when (gender) {
            Gender.Female -> context.getString(MsgIds.deceased_in_x_female)
            else -> context.getString(MsgIds.deceased_in_x_male)
        }
    }

    /**
     * Formats viewDate with its own toString, not with the date formatters. Returns null when
     * there is no viewDate.
     */
    fun deceasedInDates(deceased: ShortenedDeceased): String? {
        return deceased.viewDate?.let {
            deceasedInX(deceased.gender)
                .formatMessage(it.toString())
        }
    }

    /**
     * Chooses the message id first, then resolves it once.
     */
    fun eventName(event: DeceasedEvent): String {
        return when (event) {
            DeceasedEvent.DeceasedDay -> MsgIds.x_dialog_remidner_message2_event_deceased
            DeceasedEvent.BurialDay -> MsgIds.x_dialog_remidner_message2_event_burial
        }.let {
            context.getString(it)
        }
    }

    /**
     * Only the three listed nusah values have names. Any other value throws a RuntimeException,
     * which also propagates out of nusahTitle.
     */
    fun nusahName(nusah: PrayerSet.Nusah): String = when (nusah) {
        PrayerSet.Nusah.Ashkenazi -> context.getString(MsgIds.name_nusah_ashkenazi)
        PrayerSet.Nusah.Sefaradi -> context.getString(MsgIds.name_nusah_sefaradi)
        PrayerSet.Nusah.Teimani -> context.getString(MsgIds.name_nusah_teimani)
        else -> throw RuntimeException("No name for $nusah")
    }

    fun funeralMeetingPlace(deceased: ShortenedDeceased): String? =
        deceased.funeralPlaceName

    fun funeralDestinationPlace(deceased: ShortenedDeceased): String? =
        deceased.cemeteryName

    fun time(localTime: LocalTime): String = simpleTimeFormatter.format(localTime)

    /**
     * Types without a message of their own fall back to their enum constant name.
     */
    fun prayerTypeName(prayerType: PrayerSet.PrayerType): String {
        return when (prayerType) {
            PrayerSet.PrayerType.Mishnayot -> context.getString(MsgIds.mishnayot)
            PrayerSet.PrayerType.Tefilot -> context.getString(MsgIds.tefilot)
            PrayerSet.PrayerType.Tehilim -> context.getString(MsgIds.tehilim)
            else -> prayerType.name
        }
    }

    fun nusahTitle(nusah: PrayerSet.Nusah): String {
        return context.getString(MsgIds.nusah_x)
            .formatMessage(nusahName(nusah))
    }

    fun minutesDuration(minutes: Int): String {
        return context.getString(MsgIds.x_minutes)
            .formatMessage(minutes)
    }

    fun routeTitle(route: Route, origin: PlaceUnion? = null): String? {
        return route.distinctionTitle
    }

    fun routeTitle(route: DetailedRoute): String? {
        return routeTitle(route.route, route.origin)
    }

    /**
     * Any value other than a DeceasedId, including null, gets the generic place title.
     */
    fun placeNotFound(missingPlace: Any?): String {
        return when (missingPlace) {
            is DeceasedId -> context.getString(MsgIds.title_deceased_not_fount)
            else -> context.getString(MsgIds.title_place_not_fount)
        }
    }

    /**
     * OutsideFloor is matched as a single value and InsideFloor by type, with its floorIndex
     * filling the placeholder. floorName follows the same split with name templates.
     */
    fun floorLabel(floor: Floor): String {
        return when (floor) {
            OutsideFloor -> context.getString(MsgIds.label_floor_outside)
            is InsideFloor -> context.getString(MsgIds.label_floor_i)
                .formatMessage(floor.floorIndex)
        }
    }

    fun floorName(floor: Floor): String {
        return when (floor) {
            OutsideFloor -> context.getString(MsgIds.name_floor_outside)
            is InsideFloor -> context.getString(MsgIds.name_floor_i)
                .formatMessage(floor.floorIndex)
        }
    }

    fun cemeteryName(deceased: ShortenedDeceased): String? {
        return deceased.cemeteryName
    }

    /**
     * Relies on the empty-string fallback of deceasedFullName, so a nameless record still gets a
     * message.
     */
    fun dialogRemoveHistoryMessage(deceased: ShortenedDeceased): String {
        val name = deceasedFullName(deceased)
        return context.getString(MsgIds.x_dialog_remove_history_message)
            .formatMessage(name)
    }

    /**
     * The template depends on whether the entry has a reminder; the name comes from its wrapped
     * deceased.
     */
    fun dialogRemoveFavoriteMessage(deceased: DeceasedWithReminder): String {
        return context.getString(
            if (deceased.hasReminder) {
                MsgIds.x_dialog_remove_favorite_message_with_reminder
            } else {
                MsgIds.x_dialog_remove_favorite_message
            }
        ).formatMessage(deceasedFullName(deceased.deceased))
    }

    fun funeralFromText(deceased: ShortenedDeceased): String? =
        context.getString(MsgIds.from_x).formatMessageOrNull(funeralMeetingPlace(deceased))

    fun funeralToText(deceased: ShortenedDeceased): String? =
        context.getString(MsgIds.to_x).formatMessageOrNull(funeralDestinationPlace(deceased))

    /**
     * The time is formatted as HH:mm only when funeralTime is non-null.
     */
    fun funeralTimeText(deceased: ShortenedDeceased): String? =
        context.getString(MsgIds.at_time_x)
            .formatMessageOrNull(deceased.funeralTime?.let(::time))

    /**
     * Uses the same templates as funeralFromText, funeralTimeText and funeralToText, in the order
     * exit, from, time, to. listOfNotNull drops any line that comes back null, while the header
     * line is always present.
     */
    fun funeralTextLifeSeparated(deceased: ShortenedDeceased): String = listOfNotNull(
        context.getString(MsgIds.message_funeral_exit_exit),
        context.getString(MsgIds.from_x)
            .formatMessageOrNull(funeralMeetingPlace(deceased)),
        context.getString(MsgIds.at_time_x)
            .formatMessageOrNull(deceased.funeralTime?.let(::time)),
        context.getString(MsgIds.to_x)
            .formatMessageOrNull(funeralDestinationPlace(deceased)),
    ).joinToString(separator = "\n")

    fun msgId_x_cemeteries_chosen(count: Int): String =
        context.getString(MsgIds.x_cemeteries_chosen)
            .formatMessage(count)

    fun msgId_x_results_found(count: Int): String =
        context.getString(MsgIds.x_results_found)
            .formatMessage(count)

    /**
     * Joined with the default separator of joinToString, a comma and a space.
     */
    fun prayerTypes(types: Collection<PrayerSet.PrayerType>): String {
        return types.joinToString(transform = ::prayerTypeName)
    }

    fun labelFor(navigationCommandType: RoutesRouteUI.NavigationCommandType): String {
        return when (navigationCommandType) {
            RoutesRouteUI.NavigationCommandType.ToDestination -> context.getString(MsgIds.navigate_to_destination)
            RoutesRouteUI.NavigationCommandType.ToGate -> context.getString(MsgIds.navigate_to_gate)
        }
    }

    /**
     * Rounds meters to an Int before the shared distance rules. 999.6 becomes 1000, so it prints
     * in kilometres as 1.0.
     */
    fun progressionNavigationDistance(meters: Double): String {
        return distance(meters.roundToInt())
    }

    /**
     * Rounds to whole minutes with no minimum: 150 seconds gives 2.5, which rounds to 3, and 20
     * seconds gives 0.
     */
    fun progressionNavigationDuration(seconds: Double): String {
        return context.getString(MsgIds.x_minutes_short)
            .formatMessage((seconds / 60).roundToInt())
    }

    fun progressionDistance(route: RoutesUI.UIRoute): String {
        return distance(route.distanceMeters)
    }

    /**
     * Uses the precomputed durationMinutes of the UI route as is, with no minimum.
     */
    fun progressionDuration(route: RoutesUI.UIRoute): String {
        return context.getString(MsgIds.x_minutes_short)
            .formatMessage(route.durationMinutes)
    }

    /**
     * Totals under half a meter round to 0 and are raised to 1, so this text never shows zero.
     */
    fun progressionDistance(route: Route): String {
        return distance(route.totalDistance.roundToInt().coerceAtLeast(1))
    }

    /**
     * The calcDuration result is divided by 60, rounded and raised to at least 1: 20 gives 0.33,
     * then 0, then 1.
     */
    fun progressionDuration(route: Route): String {
        val durationMinutes = (route.calcDuration() / 60).roundToInt().coerceAtLeast(1)
        return context.getString(MsgIds.x_minutes_short)
            .formatMessage(durationMinutes)
    }

    /**
     * Reuses distance, so 1500.4 meters rounds to 1500 and appears as 1.5 kilometres inside the
     * message template.
     */
    fun interactionPanelInXMeters(meters: Double): String {
        val distance = distance(meters.roundToInt())
        return context.getString(MsgIds.message_in_x)
            .formatMessage(distance)
    }

    /**
     * AnyGate always has the one fixed gate name; a Concrete destination goes through placeName.
     */
    fun destinationViewName(destination: RoutesUI.Destination): String {
        return when (destination) {
            is RoutesUI.Destination.AnyGate -> context.getString(MsgIds.place_name_gate)
            is RoutesUI.Destination.Concrete -> placeName(destination.place)
        }
    }

    /**
     * Non-null only for Concrete destinations whose place is a deceased. It is also null when that
     * record has no locationInCemetery.
     */
    fun destinationViewPlace(destination: RoutesUI.Destination): String? {
        return destination.asDeceasedOrNull()?.let(::deceasedPlaceInCemeteryDescription)
    }

    fun destinationViewCemetery(destination: RoutesUI.Destination): String? {
        return destination.asDeceasedOrNull()?.let(::cemeteryName)
    }

    /**
     * Null input and SelectingFloor both give no text. Any value without a branch is shown as its
     * toString in parentheses.
     */
    fun routesLoadingInfo(info: ComputeQueryProgressInfo?): String? {
        return when (info) {
            null -> null
            ComputeQueryProgressInfo.LoadingMap -> context.getString(MsgIds.loading_map)
            ComputeQueryProgressInfo.SearchingRoutes -> context.getString(MsgIds.searching_for_routes)
            ComputeQueryProgressInfo.ComputingMapBounds -> context.getString(MsgIds.loading_destination_map_bounds)
            ComputeQueryProgressInfo.SelectingFloor -> null
            ComputeQueryProgressInfo.ComputingUserLocation -> context.getString(MsgIds.waiting_for_location)
            ComputeQueryProgressInfo.ComputingAccurateUserLocation -> context.getString(MsgIds.waiting_for_accurate_location)
            else -> "($info)"
        }
    }

    /**
     * Prefixes the context's version text with v.
     */
    fun mainDrawerVersion(): String {
        val versionString = context.versionString()
        return "v$versionString"
    }

    /**
     * A null place gets the unknown-title message instead of a name.
     */
    fun arrivalTitle(place: PlaceUnion?): String {
        return if (place != null) {
            val placeName = placeName(place)
            context.getString(MsgIds.x_arrival_notification_title)
                .formatMessage(placeName)
        } else {
            context.getString(MsgIds.x_arrival_notification_title_unknown)
        }
    }

    fun arrivalTitleParking(): String {
        // The non-null assertion holds because locationLabelName always maps parkingLabel to a
        // message id. Removing that mapping would make this throw.
        val parkingName = locationLabelName(parkingLabel)!!
        return context.getString(MsgIds.x_arrival_notification_title)
            .formatMessage(parkingName)
    }

    /**
     * Always in meters with one decimal, even at 1000 and above, unlike distance: 12.34 gives 12.3
     * and 5.0 gives 5.0.
     */
    fun accuracy(meters: Double): String {
        return context.getString(MsgIds.x_meters_short)
            .formatMessage((meters.toString(1)))
    }

    fun tasksListHeader(userName: String): String {
        return getString(MsgIds.tasks_tasks_list_header)
            .formatMessage(userName)
    }

    fun genderName(gender: Gender): String {
        return when (gender) {
            Gender.Male -> getString(MsgIds.name_gender_male)
            Gender.Female -> getString(MsgIds.name_gender_female)
        }
    }

    /**
     * Scales the fraction to percent and rounds to a whole number: 0.456 gives 46. Values outside
     * 0 to 1 are not clamped, so 1.2 gives 120.
     */
    fun percentagesCompletedMessage(fraction: Double): String {
        val percent = (fraction * 100).toString(0)
        return getString(MsgIds.p_deceased_sending_msg_uploading_image_percentages)
            .formatMessage(percent)
    }

    /**
     * These are initialized during construction in declaration order, after context. The Hebrew
     * formatter is built once, with the locale that currentLocale returns at that moment.
     */
    private val gregorianShortFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
    private val appHebrewDateFormatter = HebrewDateFormatter(context.currentLocale())
    private val simpleTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
}
