/*
 * Defines Deceased as a ShortenedDeceased whose location is guaranteed, along with helpers to
 * build records and convert them. The deceased factory returns the looser ShortenedDeceased
 * because location may be null. asFullDeceasedOrNull wraps a record that has a location in
 * FullDeceased, and asFullDeceased insists on that result.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.kmp.time.LocalTime
import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation

interface Deceased : ShortenedDeceased {
    /**
     * Never null: a Deceased is a [ShortenedDeceased] whose location is known.
     */
    override val location: NavLocation
}

/**
 * Arguments go to DeceasedImpl by position, so their order must match its constructor.
 * imageThumbnailUrl falls back to imageUrl when it is omitted.
 */
fun deceased(id: DeceasedId,
		cemeteryId: CemeteryId,
		cemeteryName: String,
		hevraKadisha: HevraKadisha? = null,
		locationInCemetery: List<Pair<String, String>>? = null,
		firstName: String,
		lastName: String,
		gender: Gender? = null,
		fatherName: String? = null,
		motherName: String? = null,
		deceasedDate: MultiDate? = null,
		viewDate: String? = null,
		burialDate: MultiDate? = null,
		funeralTime: LocalTime? = null,
		location: NavLocation?,
		imageUrl: AppURL? = null,
		imageThumbnailUrl: AppURL? = imageUrl,
		isFuneral: Boolean = false,
		funeralPlaceName: String? = null,
		funeralPlaceReference: FuneralPlaceReference? = null,
		mapId: MapId, extCatId: String?,
		hasLocation: Boolean?): ShortenedDeceased {
	return DeceasedImpl(id, cemeteryId, cemeteryName, hevraKadisha, locationInCemetery,
			firstName, lastName, gender, fatherName, motherName, deceasedDate, viewDate, burialDate, funeralTime,
			location, imageUrl, imageThumbnailUrl, isFuneral, funeralPlaceName, funeralPlaceReference, mapId,
			extCatId, hasLocation)
}

fun ShortenedDeceased.asFullDeceased(): Deceased {
	// When location is null this throws IllegalArgumentException, and the message includes the id.
	return requireNotNull(asFullDeceasedOrNull()) { "cannot convert to deceased with location since the location is missing. (deceased id: $id)" }
}

fun ShortenedDeceased.asFullDeceasedOrNull(): Deceased? {
	// Location is read once into a non-null local, and that value is what FullDeceased receives.
	location?.let { location -> return FullDeceased(location, this) }
	return null
}

internal fun ShortenedDeceased.deceasedToString(): String {
	return "Deceased(id=$id, location=$location)"
}
