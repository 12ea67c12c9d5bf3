/*
 * An exception that carries the DesirePlace it was raised for.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.navigation.data.DesirePlace

internal class PlaceNotInMapException(val place: DesirePlace) : Exception()
