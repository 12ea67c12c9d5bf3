/*
 * Describes an object as named properties, each with a getter, a converter and an optional flag.
 * The property handles are invoked inside creation to build the object.
 */
package il.co.jaldaza.docserial.json

interface JsonConverterObjectScope<O> {
    fun <T> property(
        name: String,
        get: O.() -> T?,
        converter: JsonConverter<T>,
        optional: Boolean,
    ): JsonProperty<T>

    fun creation(create: CreationScope.() -> O)

    sealed interface JsonProperty<out T>

    interface CreationScope {
        operator fun <T> JsonProperty<out T>.invoke(): T
    }
}
