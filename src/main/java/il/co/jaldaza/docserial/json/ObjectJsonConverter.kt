/*
 * Builds a JsonConverter for an object type by running a configuration block on a fresh scope and
 * then building it. The two helpers register properties on that scope, either as required or as
 * optional.
 */
package il.co.jaldaza.docserial.json

import il.co.jaldaza.docserial.json.JsonConverterObjectScope.JsonProperty

fun <O : Any> objectJsonConverter(block: JsonConverterObjectScope<O>.() -> Unit): JsonConverter<O> {
  val impl = JsonConverterObjectScopeImpl<O>()
  impl.block()
  return impl.build()
}

fun <O : Any, T> JsonConverterObjectScope<O>.property(
  name: String,
  get: O.() -> T,
  converter: JsonConverter<T>
): JsonProperty<T> = property(name, get, converter, optional = false)

/**
 * Like property, but flags the property optional and lets the getter return null.
 */
fun <O : Any, T : Any> JsonConverterObjectScope<O>.propertyOrNull(
  name: String,
  get: O.() -> T?,
  converter: JsonConverter<T>
): JsonProperty<T?> = property(name, get, converter, optional = true)
