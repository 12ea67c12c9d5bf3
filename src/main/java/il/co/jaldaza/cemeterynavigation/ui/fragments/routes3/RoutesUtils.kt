/*
 * Small helpers for the routes screens: a long toast for when no precise location is available,
 * and a lookup from a destination to its place.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.content.Context
import android.widget.Toast

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI

internal fun Context.showNoPreciseLocationFoundToast() {
    Toast.makeText(this, getString(R.string.no_accurate_location_found), Toast.LENGTH_LONG).show()
}

/**
 * Returns the place only for a Concrete destination; every other Destination kind yields null.
 */
internal fun destinationPlace(destination: RoutesUI.Destination): PlaceUnion? =
    (destination as? RoutesUI.Destination.Concrete)?.place
