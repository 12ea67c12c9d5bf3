/*
 * Wraps a Long as an Id, so equality and hashing compare only that value.
 */
package il.co.jaldaza.cemeterynavigation.data

data class HevraKadishaId(override val idValue: Long): Id
