/*
 * Builds discriminator-routed converters from discrimination entries, each pairing a key string
 * with a subtype converter and cast.
 */
package il.co.jaldaza.docserial.json

/**
 * Passes an empty name, so lookup errors show no type name.
 */
@Deprecated("Use discriminationJsonConverter")
fun <T> discriminatorJsonConverter(
    jsonName: String,
    subtypeName: (T) -> String,
    subtypeConverters: Map<String, JsonConverter<*>>,
): JsonConverter<T> = DiscriminatorJsonConverter("", jsonName, subtypeName, subtypeConverters as Map<String, JsonConverter<out T>>)

fun <T> discriminationJsonConverter(
    discriminator: String,
    discriminations: Collection<Discrimination<out T>>,
    getDiscriminator: ((T) -> String)? = null,
): JsonConverter<T> {
    // Grouping and then calling single() makes a repeated discrimination value throw
    // IllegalArgumentException.
    val map = discriminations.asSequence().groupBy { (it as DiscriminationImpl<T, T>).value }
        .mapValues { (_, value) -> value.single() as DiscriminationImpl<T, T> }
    val discriminationsValues = map.values.toTypedArray()
    return DiscriminatorJsonConverter(
        name = "",
        discriminator = discriminator,
        getDiscriminator = getDiscriminator ?: { obj -> discriminationsValues.single { it.isInstance(obj) }.value },
        converters = map.mapValues { (_, discrimination) -> discrimination.converter },
    )
}

fun <T, T0 : T> discrimination(
    value: String,
    converter: JsonConverter<T0>,
    cast: (Any) -> T0?,
): Discrimination<T> = DiscriminationImpl(value, cast, converter)

/**
 * The as? cast also accepts subclasses of T0, which can make two entries match one value.
 */
inline fun <T, reified T0 : T> discrimination(value: String, converter: JsonConverter<T0>): Discrimination<T> =
    discrimination(value, converter) { it as? T0 }
