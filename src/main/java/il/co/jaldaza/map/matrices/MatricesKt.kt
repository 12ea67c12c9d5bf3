/*
 * Prints a message naming a matrix whose inversion failed; nothing is thrown.
 */
@file:JvmName("MatricesKt")

package il.co.jaldaza.map.matrices

internal fun checkInverted(inverted: Boolean, name: String) {
    if (!inverted)
        println("Error: $name is not invertible matrix.")
}
