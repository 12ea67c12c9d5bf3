/*
 * Error reported when a map has no inside bounds during route calculation.
 */
package il.co.jaldaza.cemeterynavigation.services.routes.impl

internal class MapIsMissingBoundsException(mapIdValue: Any):
    Exception("Map $mapIdValue was missing rectangleBounds, so during route calculating it wasn't possible to determined if user is in the map area.")
