/*
 * Writes a multi-date as a JSON object whose "gre" and "heb" strings come from each part's
 * toJsonString. Reading delegates entirely to the scope's asMultiDate.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.MultiDate
import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.docserial.parse.ElementParseScope

class MultiDateConverter : JsonConverter<MultiDate> {
   override fun toJson(value: MultiDate) = value.let {
      jsonObjectOf(
         Pair("gre", (it.gre.toJsonString())),
         Pair("heb", (it.heb.toJsonString()))
      )
   }

   override fun parseJson(scope: ElementParseScope) = scope.asMultiDate()
}
