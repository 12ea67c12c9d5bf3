/*
 * Serializable main-screen routing with an optional Section and an employees feature flag that
 * defaults to off.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import kotlinx.serialization.Serializable

@Serializable
data class MainRouting(val section: Section?, val enableFeatureEmployees: Boolean = false) : Routing() {

    enum class Section { Favorites, Funerals, History, Broadcast }

}
