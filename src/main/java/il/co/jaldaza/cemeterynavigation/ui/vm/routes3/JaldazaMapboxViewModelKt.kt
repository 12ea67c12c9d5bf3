/*
 * Helpers for the map view models that convert between coordinate, bounds and area types.
 */
@file:JvmName("JaldazaMapboxViewModelKt")

package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.JaldazaMapboxBounds
import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.data.LocationsBoundsCalculator
import il.co.jaldaza.cemeterynavigation.data.PolygonGeoArea
import il.co.jaldaza.navigation.data.LatLng
import il.co.jaldaza.navigation.data.NavLocation

/**
 * A zero-size box with both corners at 0.0, 0.0, set by MapboxModel.setMapBoundsEmpty so that it
 * differs from null.
 */
internal val EmptyBounds = NavLocation(0.0, 0.0).let { JaldazaMapboxBounds(it, it) }

/**
 * Returns the same object when it is already a NavLocation; any other LatLng is copied from its
 * lat and lng.
 */
internal fun LatLng.toNavLocation(): NavLocation =
    this as? NavLocation ?: NavLocation(lat, lng)

private fun Iterable<NavLocation>.toJaldazaMapboxBounds(): JaldazaMapboxBounds =
    LocationsBoundsCalculator()
        .also {
            forEach { location -> it.add(location) }
        }
        .run {
            JaldazaMapboxBounds(getSouthwest(), getNortheast())
        }

/**
 * Passes northeast first and southwest second, the reverse of the JaldazaMapboxBounds constructor
 * order.
 */
internal fun JaldazaMapboxBounds.toGeoArea(): GeoArea =
    PolygonGeoArea.ofRectangle(
        northeast,
        southwest
    )

// Debug output is disabled.
internal fun debug(message: String) {}
