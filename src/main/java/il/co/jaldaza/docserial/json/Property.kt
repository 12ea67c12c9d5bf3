/*
 * Describes one named property of an object O: how to read it from O, which converter handles its
 * value, and whether it may be absent when parsing.
 */
package il.co.jaldaza.docserial.json

import il.co.jaldaza.docserial.json.JsonConverterObjectScope.JsonProperty
import il.co.jaldaza.docserial.parse.ObjectParseScope
import kotlinx.serialization.json.JsonElement

class Property<O, T>(
  val name: String,
  val get: O.() -> T?,
  val converter: JsonConverter<T>,
  val optional: Boolean
) : JsonProperty<T> {
  fun parse(scope: ObjectParseScope): T? {
    // A missing optional property yields null
    val propertyScope = (if (optional) scope.propertyOrNull(name) else scope.property(name)) ?: return null
    // Conversion errors go to the property's own scope rather than to the object's scope.
    return try {
      converter.parseJson(propertyScope)
    } catch (e: Throwable) {
      propertyScope.failParsing(e)
    }
  }

  /**
   * A null getter result gives a Kotlin null, not JsonNull, and the converter is not called.
   */
  fun O.getJson(): JsonElement? = get()?.let { converter.toJson(it) }
}
