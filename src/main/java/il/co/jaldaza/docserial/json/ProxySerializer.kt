/*
 * Adapts a KSerializer of R to type T by converting T to R before writing and inverting R back to
 * T after reading. The wire format and descriptor are those of the wrapped serializer.
 */
package il.co.jaldaza.docserial.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

private class ProxySerializer<T, R : Any>(
  private val serializer: KSerializer<R>,
  private val convert: (T) -> R,
  private val invert: (R) -> T
) : KSerializer<T> {
  /**
   * Reads the wrapped serializer's descriptor on every access.
   */
  override val descriptor: SerialDescriptor
    get() = serializer.descriptor

  override fun deserialize(decoder: Decoder): T {
    return invert(serializer.deserialize(decoder))
  }

  override fun serialize(encoder: Encoder, value: T) {
    serializer.serialize(encoder, convert(value))
  }
}
