package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.HevraKadisha
import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.json.JsonConverterObjectScope
import il.co.jaldaza.docserial.json.objectJsonConverter
import il.co.jaldaza.docserial.json.property
import il.co.jaldaza.docserial.json.propertyOrNull
import il.co.jaldaza.docserial.json.stringJsonConverter
import il.co.jaldaza.docserial.json.PrimitiveConverters
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import java.net.URL
import java.time.LocalDate

/**
 * Declares the JSON schema for Deceased. Keys declared with property are required, and keys
 * declared with propertyOrNull may be absent or null. guid is kept as a string in both directions.
 * funeralTime uses LocalTimeConverter rather than the shared dateConverter, and
 * funeralPlaceReference uses its own schema. Each handle returned here must also be passed to
 * DeceasedCreator below, or that field is never filled when reading. The handles are passed by
 * name, not by position, so declaration order does not have to match the argument order. The
 * getter builds a new lambda on every access.
 */
internal val deceasedSchemaLambda: JsonConverterObjectScope<Deceased>.() -> Unit get() = {
        val guid = property(
            "guid",
            { id },
            stringJsonConverter(deceasedIdFromString, deceasedIdGuid)
        )
        val cemetery = property(
            "cemetery",
            CemeteryGetter,
            PrimitiveConverters.jsonElement
        )
        val locationInCemetery = propertyOrNull(
            "locationInCemetery",
            { locationInCemetery },
            NamePairsConverter()
        )
        val gender = property(
            "gender",
            { gender },
            GenderConverter(),
            optional = true
        )
        val imageUrl = propertyOrNull(
            "imageUrl",
            { imageUrl },
            stringJsonConverter(imageUrlFromString)
        )
        val imageThumbnailUrl = propertyOrNull(
            "imageThumbnailUrl",
            { imageThumbnailUrl },
            stringJsonConverter(thumbnailUrlFromString)
        )
        val firstName = property(
            "firstName",
            { firstName },
            PrimitiveConverters.string
        )
        val lastName = property(
            "lastName",
            { lastName },
            PrimitiveConverters.string
        )
        val fatherName = propertyOrNull(
            "fatherName",
            { fatherName },
            PrimitiveConverters.string
        )
        val motherName = propertyOrNull(
            "motherName",
            { motherName },
            PrimitiveConverters.string
        )
        val locationConverter = NavLocationConverter()
        val dateConverter = MultiDateConverter()
        val location = propertyOrNull(
            "location",
            { location },
            locationConverter
        )
        val deceasedDate = propertyOrNull(
            "deceasedDate",
            { deceasedDate },
            dateConverter
        )
        val burialDate = propertyOrNull(
            "burialDate",
            { burialDate },
            dateConverter
        )
        val funeralTime = propertyOrNull(
            "funeralTime",
            { funeralTime },
            LocalTimeConverter
        )
        val isFuneral = property(
            "isFuneral",
            { isFuneral },
            PrimitiveConverters.boolean
        )
        val funeralPlaceName = propertyOrNull(
            "funeralPlaceName",
            { funeralPlaceName },
            PrimitiveConverters.string
        )
        val funeralPlaceReference = property(
            "funeralPlaceReference",
            { funeralPlaceReference },
            FuneralPlaceReferenceSchema,
            optional = true
        )
        val hevraKadisha = propertyOrNull(
            "hevraKadisha",
            { hevraKadisha },
            objectJsonConverter(hevraKadishaSchema)
        )
        val mapId = property(
            "mapId",
            { mapId },
            MapIdConverter()
        )

        val extCatId = propertyOrNull(
            "extCatId",
            { extCatId },
            PrimitiveConverters.string
        )

        val hasLocation = propertyOrNull(
            "hasLocation",
            { hasLocation },
            PrimitiveConverters.boolean
        )


        creation(DeceasedCreator(guid, location, lastName, hevraKadisha, firstName, fatherName, motherName, cemetery, burialDate, deceasedDate, funeralPlaceName, funeralPlaceReference, funeralTime, gender, imageThumbnailUrl, imageUrl, isFuneral, locationInCemetery, mapId, extCatId, hasLocation))
    }
