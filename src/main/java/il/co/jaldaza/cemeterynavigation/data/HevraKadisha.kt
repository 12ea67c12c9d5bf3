/*
 * Serializable record pairing a typed id with a name and an optional logo URL.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.AppURL

import java.io.Serializable

data class HevraKadisha(val id: HevraKadishaId, val name: String, val logo: AppURL?): Serializable
