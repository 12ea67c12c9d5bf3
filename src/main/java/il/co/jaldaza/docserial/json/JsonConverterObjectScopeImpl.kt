/*
 * Builds a JsonConverter for an object type from declared properties: property() registers each
 * named field with its getter and converter, creation() then sets the constructor lambda, and
 * build() checks that creation() was called. Parsing runs that lambda, and invoking a property
 * inside it reads that property from the JSON object. Writing turns every registered property into
 * a key.
 */
package il.co.jaldaza.docserial.json

import il.co.jaldaza.docserial.json.JsonConverterObjectScope.CreationScope
import il.co.jaldaza.docserial.json.JsonConverterObjectScope.JsonProperty
import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.json.JsonElement

class JsonConverterObjectScopeImpl<O>
    : JsonConverterObjectScope<O>, JsonConverter<O> {

    private lateinit var create: CreationScope.() -> O
    /**
     * Kept in declaration order, which is also the key order of the object that toJson writes.
     */
    private val properties = mutableListOf<Property<O, *>>()

    override fun <T> property(
        name: String,
        get: (O) -> T?,
        converter: JsonConverter<T>,
        optional: Boolean
    ): JsonProperty<T> {
        // Properties are locked once creation() is set, so the create lambda can only refer to
        // properties that are already registered. Declaring the same name twice fails with
        // IllegalStateException.
        require(!createInitialized()) { "property() cannot be called after creation()." }
        check(properties.none { it.name == name }) {
            "A property with name '$name' already declared."
        }

        return Property(name, get, converter, optional).also {
            properties += it
        }
    }

    override fun parseJson(scope: ElementParseScope): O {
        val objectParseScope = scope.objectParseScope
        // Each invoke() inside the create lambda parses that property from the current object
        // scope. objectParseScope fails if the element is not a JSON object.
        val creationScope = object : CreationScope {
            @Suppress("UNCHECKED_CAST")
            override fun <T> JsonProperty<out T>.invoke(): T {
                return (this as Property<*, T>).parse(objectParseScope) as T
            }
        }
        return create(creationScope)
    }

    /**
     * Any property whose getJson result is null is dropped by jsonObjectOf, so that key is left
     * out rather than written as null.
     */
    override fun toJson(value: O): JsonElement = jsonObjectOf(
        *properties
            .map { it.name to with(it) { value.getJson() } }
            .toTypedArray()
    )

    override fun creation(create: CreationScope.() -> O) {
        require(!createInitialized()) { "creation() already called." }
        this.create = create
    }

    private fun createInitialized(): Boolean =
        this::create.isInitialized

    fun build(): JsonConverter<O> {
        require(createInitialized()) { "creation() has not be called." }
        return this
    }

}
