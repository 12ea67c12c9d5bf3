/*
 * Binds a discriminator string to a subtype's converter and to a cast that recognizes that
 * subtype's instances.
 */
package il.co.jaldaza.docserial.json

internal data class DiscriminationImpl<T, T0 : T>(
    val value: String,
    val cast: (Any) -> T0?,
    val converter: JsonConverter<T0>,
) : Discrimination<T>() {
    fun isInstance(obj: Any?): Boolean {
        return obj != null && cast(obj) != null
    }
}
