/*
 * Holds one deceased person's record as read-only constructor properties behind ShortenedDeceased:
 * identity, cemetery and in-cemetery location, names, dates, funeral details, images and map
 * placement.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.kmp.time.LocalTime
import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation

/**
 * This is not a data class, so two instances with identical fields are still unequal. hasLocation
 * is nullable, so null stays distinct from false.
 */
internal class DeceasedImpl(override val id: DeceasedId,
		override val cemeteryId: CemeteryId,
		override val cemeteryName: String,
		override val hevraKadisha: HevraKadisha?,
		override val locationInCemetery: List<Pair<String, String>>?,
		override val firstName: String,
		override val lastName: String,
		override val gender: Gender?,
		override val fatherName: String?,
		override val motherName: String?,
		override val deceasedDate: MultiDate?,
		override val viewDate: String?,
		override val burialDate: MultiDate?,
		override val funeralTime: LocalTime?,
		override val location: NavLocation?,
		override val imageUrl: AppURL?,
		override val imageThumbnailUrl: AppURL?,
		override val isFuneral: Boolean,
		override val funeralPlaceName: String?,
		override val funeralPlaceReference: FuneralPlaceReference?,
		override val mapId: MapId,
		override val extCatId: String?,
		override val hasLocation: Boolean?): ShortenedDeceased {
	/**
	 * Text form comes from the shared deceasedToString helper rather than a field-by-field dump.
	 */
	override fun toString(): String {
		return deceasedToString()
	}
}
