/*
 * Declares the read-only fields of a deceased record: cemetery, names, dates, funeral details,
 * optional image and navigation location, and map id. Nullable fields may be absent; only the ids,
 * cemetery name, first and last name, isFuneral and mapId are always present.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.kmp.time.LocalTime
import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation

/**
 * A deceased as search results and lists carry it: the location may be missing
 * (see [asFullDeceased] for a [Deceased] with a location).
 */
interface ShortenedDeceased : Entity {
    /**
     * Narrows Entity's id to the DeceasedId type.
     */
    override val id: DeceasedId
    val cemeteryId: CemeteryId
    val cemeteryName: String
    val hevraKadisha: HevraKadisha?
    val locationInCemetery: List<Pair<String, String>>?
    val firstName: String
    val lastName: String
    val gender: Gender?
    val fatherName: String?
    val motherName: String?
    val deceasedDate: MultiDate?
    val viewDate: String?
    val burialDate: MultiDate?
    val funeralTime: LocalTime?
    val location: NavLocation?
    val imageUrl: AppURL?
    val imageThumbnailUrl: AppURL?
    val isFuneral: Boolean
    val funeralPlaceName: String?
    val funeralPlaceReference: FuneralPlaceReference?
    val mapId: MapId
    val extCatId: String?
    val hasLocation: Boolean?
}
