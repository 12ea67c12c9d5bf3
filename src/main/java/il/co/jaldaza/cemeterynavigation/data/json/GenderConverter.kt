/*
 * Converts a gender to and from a JSON string, writing its Hebrew name and reading a Hebrew
 * letter.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.json.JsonPrimitive

class GenderConverter : JsonConverter<Gender?> {
   override fun toJson(value: Gender?) = JsonPrimitive(value?.hebrewName)
   override fun parseJson(scope: ElementParseScope) = try {
      // Surrounding whitespace is trimmed first, and any value rejected with
      // IllegalArgumentException becomes null instead of failing the parse.
      Gender.fromHebrewLetter(scope.asString().trim())
   } catch (e: IllegalArgumentException) {
      null
   }
}
