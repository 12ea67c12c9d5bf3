/*
 * Converts an ordered list of string pairs to a JSON array of key/value objects and back. For
 * example, [("row", "3")] becomes [{"key":"row","value":"3"}].
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.docserial.parse.parse
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

class NamePairsConverter : JsonConverter<List<Pair<String, String>>> {
   override fun toJson(value: List<Pair<String, String>>): JsonElement =
      value.let {
         JsonArray(it.map { (key, value) -> jsonObjectOf(Pair("key", key), Pair("value", value)) })
      }

   /**
    * Each array element must be an object with string "key" and "value" properties. The list keeps
    * the array's order, and an empty array yields an empty list.
    */
   override fun parseJson(scope: ElementParseScope) = scope.runParsing<List<Pair<String, String>>> {
      it.arrayParseScopes.map { element ->
         element.runParsing {
            with(it.objectParseScope) {
               Pair(property("key").asString(), property("value").asString())
            }
         }
      }
   }
}

/**
 * Runs block inside parse and hands the receiver in as the argument, so the lambdas above can
 * refer to their scope as it.
 */
private inline fun <R> ElementParseScope.runParsing(block: (ElementParseScope) -> R): R = parse { block(this) }
