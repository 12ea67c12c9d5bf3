/*
 * Turns any Serializable into a byte array with Java object serialization and reads it back,
 * optionally cast to a chosen type.
 */
package il.co.jaldaza.cemeterynavigation.ui

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object ByteArraySerializer {

    fun serialize(value: Serializable) = ByteArrayOutputStream(0).also { byteArrayOutputStream ->
        ObjectOutputStream(byteArrayOutputStream).run {
            writeObject(value)
        }
    }.toByteArray()

    /**
     * Throws if the bytes are not a serialized stream or name an unknown class.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun deserialize(array: ByteArray) =
        ObjectInputStream(ByteArrayInputStream(array)).readObject() as Serializable

    /**
     * A value of another type fails the cast with ClassCastException.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    inline fun <reified T> deserializeWithType(array: ByteArray): T =
        deserialize(array) as T
}
