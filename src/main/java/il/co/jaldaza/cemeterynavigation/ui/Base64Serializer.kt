/*
 * Converts a Serializable to Base64 text of its ByteArraySerializer bytes and back. It also wraps
 * that text in a data URI with a fixed prefix. Decoding a URI drops a fixed count of characters,
 * so it only works on text that begins with that prefix. Decoding can throw IOException or
 * ClassNotFoundException.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.net.Uri
import android.util.Base64

import java.io.IOException
import java.io.Serializable

object Base64Serializer {
  fun serialize(value: Serializable): String {
    // Base64.DEFAULT breaks long output into lines, and decoding with DEFAULT accepts those
    // breaks.
    return Base64.encodeToString(ByteArraySerializer.serialize(value), Base64.DEFAULT)
  }

  @Throws(IOException::class, ClassNotFoundException::class)
  fun deserialize(string: String): Serializable {
    return ByteArraySerializer.deserialize(Base64.decode(string, Base64.DEFAULT))
  }

  fun serializeUri(value: Serializable): Uri = Uri.parse("data:;base64,${serialize(value)}")

  @Throws(IOException::class, ClassNotFoundException::class)
  fun deserializeUri(uri: Uri): Serializable = deserializeUri(uri.toString())

  // Strips the 13-character "data:;base64," prefix
  @Throws(IOException::class, ClassNotFoundException::class)
  fun deserializeUri(string: String): Serializable = deserialize(string.drop(13))
}
