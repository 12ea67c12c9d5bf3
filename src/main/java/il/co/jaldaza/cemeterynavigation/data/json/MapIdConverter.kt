/*
 * Writes a map id as its bare number and reads it back as a long, so MapId(idValue = 7) is written
 * as 7 and 7 parses back to that id.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.navigation.data.MapId
import kotlinx.serialization.json.JsonPrimitive

class MapIdConverter : JsonConverter<MapId> {
   override fun toJson(value: MapId) = JsonPrimitive(value.idValue)
   override fun parseJson(scope: ElementParseScope) = scope.asLong().let {
      MapId(idValue = it)
   }
}
