/*
 * Sealed base for one discriminator value tied to a subtype converter.
 */
package il.co.jaldaza.docserial.json

sealed class Discrimination<T>
