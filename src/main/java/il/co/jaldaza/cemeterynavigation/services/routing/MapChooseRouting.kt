/*
 * Map-choosing routing with no data; the private Unit field exists because a data class needs a
 * constructor parameter.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

data class MapChooseRouting(private val unit: Unit = Unit) : Routing()
