/*
 * Rebuilds a full deceased record from parsed JSON. Each of the 21 JsonProperty handles given at
 * construction is read through the creation scope and cast to the type the deceased builder
 * expects. The built record is then passed through asFullDeceased. The cemetery property is read
 * twice and must be the id-and-name object that CemeteryGetter writes.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.CemeteryId
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.FuneralPlaceReference
import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.data.HevraKadisha
import il.co.jaldaza.cemeterynavigation.data.MultiDate
import il.co.jaldaza.cemeterynavigation.data.asFullDeceased
import il.co.jaldaza.cemeterynavigation.data.deceased
import il.co.jaldaza.docserial.json.JsonConverterObjectScope.CreationScope
import il.co.jaldaza.docserial.json.JsonConverterObjectScope.JsonProperty
import il.co.jaldaza.kmp.time.LocalTime
import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * All 21 constructor parameters share the type JsonProperty<*> and are taken positionally, so the
 * compiler cannot catch two swapped handles. A swap either fails in a cast below or silently puts
 * a value in the wrong field.
 */
internal class DeceasedCreator(
   private val guid: JsonProperty<*>,
   private val location: JsonProperty<*>,
   private val lastName: JsonProperty<*>,
   private val hevraKadisha: JsonProperty<*>,
   private val firstName: JsonProperty<*>,
   private val fatherName: JsonProperty<*>,
   private val motherName: JsonProperty<*>,
   private val cemetery: JsonProperty<*>,
   private val burialDate: JsonProperty<*>,
   private val deceasedDate: JsonProperty<*>,
   private val funeralPlaceName: JsonProperty<*>,
   private val funeralPlaceReference: JsonProperty<*>,
   private val funeralTime: JsonProperty<*>,
   private val gender: JsonProperty<*>,
   private val imageThumbnailUrl: JsonProperty<*>,
   private val imageUrl: JsonProperty<*>,
   private val isFuneral: JsonProperty<*>,
   private val locationInCemetery: JsonProperty<*>,
   private val mapId: JsonProperty<*>,
   private val extCatId: JsonProperty<*>,
   private val hasLocation: JsonProperty<*>
) : (CreationScope) -> Deceased {
   /**
    * The suppression covers the List<Pair<String, String>> cast, whose element types erasure
    * cannot check. Non-null casts such as String, Boolean, DeceasedId, NavLocation and MapId throw
    * when the value is null or of another type, while nullable ones accept null. The cemetery
    * value must be a JSON object with a long under "id" and a primitive under "name". A missing
    * key fails at the !! with a NullPointerException.
    */
   @Suppress("UNCHECKED_CAST")
   override fun invoke(scope: CreationScope) = deceased(
      id = scope(guid) as DeceasedId,
      location=scope(location) as NavLocation,
      lastName = scope(lastName) as String,
      hevraKadisha=scope(hevraKadisha) as HevraKadisha?,
      firstName = scope(firstName) as String,
      fatherName = scope(fatherName) as String?,
      motherName = scope(motherName) as String?,
      // the cemetery element is a JSON object carrying both the id and the name
      cemeteryId = CemeteryId((scope(cemetery) as JsonElement).jsonObject["id"]!!.jsonPrimitive.long),
      burialDate= scope(burialDate) as MultiDate?,
      cemeteryName = (scope(cemetery) as JsonElement).jsonObject["name"]!!.jsonPrimitive.content,
      deceasedDate= scope(deceasedDate) as MultiDate?,
      funeralPlaceName = scope(funeralPlaceName) as String?,
      funeralPlaceReference = scope(funeralPlaceReference) as FuneralPlaceReference?,
      funeralTime= scope(funeralTime) as LocalTime?,
      gender = scope(gender) as Gender?,
      imageThumbnailUrl = scope(imageThumbnailUrl) as AppURL?,
      isFuneral = scope(isFuneral) as Boolean,
      locationInCemetery = scope(locationInCemetery) as List<Pair<String, String>>?,
      mapId = scope(mapId) as MapId,
      imageUrl = scope(imageUrl) as AppURL?,
      extCatId = scope(extCatId) as String?,
      hasLocation = scope(hasLocation) as Boolean?
   ).asFullDeceased()
}

/**
 * Reads a declared property's parsed value in this scope.
 */
private operator fun CreationScope.invoke(property: JsonProperty<*>): Any? = property()
