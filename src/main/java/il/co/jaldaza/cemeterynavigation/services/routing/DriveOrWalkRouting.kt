/*
 * Routing destination that carries only a DesirePlace and has no serialization annotation.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.navigation.data.DesirePlace

data class DriveOrWalkRouting(val desirePlace : DesirePlace) : Routing()
