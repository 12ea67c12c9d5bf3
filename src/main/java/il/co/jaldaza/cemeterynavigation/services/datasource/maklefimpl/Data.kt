/*
 * Builds a fixed set of linked records for one map: its info and bounds, one cemetery, POI
 * categories and POIs, a HevraKadisha entry and a list of deceased. Every record carries the same
 * private mapId, so MaklefRemoteDataSource finds them all through that one map. The deceased list
 * is declared last because each entry reads cemetery, hevraKadisha and the last point of
 * Maklef.exampleRoute. If it came earlier, those properties would not yet be set during object
 * initialization. Deceased ids come from list positions, so the data source can look entries up by
 * index.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl

import il.co.jaldaza.cemeterynavigation.data.AreaId
import il.co.jaldaza.cemeterynavigation.data.Cemetery
import il.co.jaldaza.cemeterynavigation.data.CemeteryId
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.FuneralPlaceReference
import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.data.HevraKadisha
import il.co.jaldaza.cemeterynavigation.data.HevraKadishaId
import il.co.jaldaza.cemeterynavigation.data.MapInfo
import il.co.jaldaza.cemeterynavigation.data.MultiDate
import il.co.jaldaza.cemeterynavigation.data.Poi
import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.data.PoiId
import il.co.jaldaza.cemeterynavigation.data.PolygonGeoArea
import il.co.jaldaza.cemeterynavigation.data.asFullDeceased
import il.co.jaldaza.cemeterynavigation.data.deceased
import il.co.jaldaza.kmp.time.LocalDate
import il.co.jaldaza.kmp.time.LocalTime
import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation

internal object Data {

    /**
     * Shared by the map info, cemetery, POIs and deceased below, so a lookup by this id in
     * MaklefRemoteDataSource matches all of them.
     */
    private val mapId = MapId(-1L)

    /**
     * Corners come from Maklef. MaklefRemoteDataSource.getBuildings also reuses this as the
     * building outline.
     */
    val mapRectangleBounds = PolygonGeoArea.ofRectangle(Maklef.boundsLT, Maklef.boundsRB)

    val mapInfo = MapInfo(
        mapId = mapId,
        name = "בתי עלמין חיפה (דמה)",
        rectangleBounds = mapRectangleBounds
    )

    /**
     * The only cemetery. Each deceased stores its id 1 as cemeteryId, and MaklefRemoteDataSource
     * resolves that id back to this object through Data.cemeteries.
     */
    private val cemetery = Cemetery(
        id = CemeteryId(1),
        mapId = mapId,
        name = "בית עלמין שדה יהושע (דמה)",
        area = Cemetery.AreaSummary(AreaId(1), "צפון (דמה)"),
        cemeteryGeoArea = PolygonGeoArea.ofRectangle(Maklef.boundsLT, Maklef.boundsRB)
    )

    /**
     * Category ids start at 2, while POI ids below follow list positions, so a POI's id never
     * equals its category's id.
     */
    val poiCategories = listOf(
        PoiCategory(2, "שירותים"),
        PoiCategory(3, "ברזיה"),
        PoiCategory(4, "עץ"),
    )

    /**
     * Builds one POI per category, all at 0.0, 0.0. Even indexes get no info and odd ones get the
     * long text, so of the three only the POI with idLong 1 has a description.
     */
    val pois = poiCategories.mapIndexed { index, category ->
        val desc = if (index % 2 == 0) null else "תיאור עם טקסט רב אודות נקודת העניין הזאת, שעות הפתיחה שלה, ודרכי הגישה המקובלות אליה בימי חול, בשבתות ובמועדי ישראל."
        Poi(
            idLong = index.toLong(),
            name = "נקודת ${category.name}",
            info = desc,
            location = NavLocation(0.0, 0.0),
            mapId = mapId,
            category = category
        )
    }

    private val hevraKadisha = HevraKadisha(
        id = HevraKadishaId(1),
        name = "קדישא דמה",
        logo = AppURL("https://images.example/assets/images/location-logo.png")
    )

    val cemeteries = listOf(cemetery)

    @Suppress("ConstPropertyName")
    private const val deceasedImageUrl = "https://upload.wikimedia.org/wikipedia/commons/thumb/7/7d/Cohen_grave.JPG/320px-Cohen_grave.JPG"

    /**
     * The id is the decimal index, e.g. index 4 gives "4". MaklefRemoteDataSource.getDeceased(Int)
     * builds ids the same way.
     */
    private fun deceasedId(index: Int): DeceasedId = DeceasedId(index.toString())
    /**
     * The death and burial day is index % 30, raised to at least 1. Index 0 and 30 give day 1 and index 29
     * gives day 29, so the January date stays valid. The minute is index % 60, which keeps it
     * within 0..59. Location is the last point of Maklef.exampleRoute, so that route must be built
     * before this runs. Only funerals get a meeting place and a place reference, and they get no
     * image. An even index refers to an address and an odd one to point of interest 1.
     */
    private fun deceased(index: Int, firstName: String, lastName: String, isFuneral: Boolean = false): Deceased = deceased(
        id = deceasedId(index),
        cemeteryId = cemetery.id,
        cemeteryName = cemetery.name,
        hevraKadisha = hevraKadisha,
        locationInCemetery = listOf("block" to "ב", "section" to "ח", "row" to "ש", "place" to "90"),
        firstName = firstName,
        lastName = lastName,
        gender = Gender.Male,
        fatherName = "יוסי",
        motherName = "אביבה",
        deceasedDate = MultiDate(LocalDate.of(year = 2000, month = 1, day = (index % 30).coerceAtLeast(1))),
        burialDate = MultiDate(LocalDate.of(year = 2000, month = 1, day = (index % 30).coerceAtLeast(1))),
        funeralTime = LocalTime.of(hour = 11, minutes = index % 60),
        location = Maklef.exampleRoute.pointsLocations.last(),
        imageUrl = if (isFuneral) null else AppURL(deceasedImageUrl),
        isFuneral = isFuneral,
        funeralPlaceName = if (isFuneral) "<funeral-meeting-place>" else null,
        funeralPlaceReference = if (!isFuneral) null else if (index % 2 == 0) FuneralPlaceReference.OfAddress("ירושלים") else FuneralPlaceReference.OfPoi(PoiId(1)),
        mapId = mapId,
        extCatId = null,
        hasLocation = true
    ).asFullDeceased()

    /**
     * Builds one entry per name pair, and only the first three indexes are funerals. For example,
     * index 2 gives a funeral on 2 January 2000 at 11:02 with an address reference and no image.
     * Index 3 gets the tomb image and no funeral place.
     */
    val deceaseds = names.mapIndexed { index, name ->
        deceased(index, firstName = name.first, lastName = name.second, isFuneral = index < 3)
    }
}
