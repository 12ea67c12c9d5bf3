/*
 * Supplies ready-made JsonConverter instances for Int, Double, Long, Boolean, String, raw
 * JsonElement and enums. Each converter writes a JsonPrimitive, or passes the element through
 * unchanged. Each reads by calling the matching typed accessor on the parse scope, so any type
 * mismatch is handled by that accessor.
 */
package il.co.jaldaza.docserial.json

import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

object PrimitiveConverters {
  val int = object : JsonConverter<Int> {
    override fun toJson(value: Int): JsonElement = JsonPrimitive(value)
    override fun parseJson(scope: ElementParseScope): Int =
      scope.asInt()
  }

  val double = object : JsonConverter<Double> {
    override fun toJson(value: Double): JsonElement = JsonPrimitive(value)
    override fun parseJson(scope: ElementParseScope): Double =
      scope.asDouble()
  }

  val long = object : JsonConverter<Long> {
    override fun toJson(value: Long): JsonElement = JsonPrimitive(value)
    override fun parseJson(scope: ElementParseScope): Long =
      scope.asLong()
  }

  val boolean = object : JsonConverter<Boolean> {
    override fun toJson(value: Boolean): JsonElement = JsonPrimitive(value)
    override fun parseJson(scope: ElementParseScope): Boolean =
      scope.asBoolean()
  }

  val string = object : JsonConverter<String> {
    override fun toJson(value: String): JsonElement = JsonPrimitive(value)
    override fun parseJson(scope: ElementParseScope): String =
      scope.asString()
  }

  /**
   * Identity on write; the read returns what asJsonElement gives, with no conversion.
   */
  val jsonElement = object : JsonConverter<JsonElement> {
    override fun toJson(value: JsonElement): JsonElement = value
    override fun parseJson(scope: ElementParseScope): JsonElement =
      scope.asJsonElement()
  }

  /**
   * reified lets enumValueOf resolve E at each call site, and every call creates a new converter
   * object.
   */
  inline fun <reified E : Enum<E>> enumName(): JsonConverter<E> = object : JsonConverter<E> {
    // Writes the declared constant name, so a constant RED becomes the JSON string "RED".
    override fun toJson(value: E): JsonElement = JsonPrimitive(value.name)
    // Names must match exactly, including case; an unknown name makes enumValueOf throw
    // IllegalArgumentException.
    override fun parseJson(scope: ElementParseScope): E =
      enumValueOf(scope.asString())
  }
}
