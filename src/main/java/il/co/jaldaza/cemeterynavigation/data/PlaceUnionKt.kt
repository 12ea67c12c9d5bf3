/*
 * Extension helpers that wrap each supported place type in a PlaceUnion and derive a
 * PlaceReference from a wrapped place, using the entity id for Deceased and Poi.
 */
@file:JvmName("PlaceUnionKt")

package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.LabeledLocation
import il.co.jaldaza.navigation.data.PlaceReference

fun LabeledLocation.toPlaceUnion(): PlaceUnion = PlaceUnion.wrapOrThrow(this)

fun Deceased.toPlaceUnion(): PlaceUnion = PlaceUnion.wrapOrThrow(this)

fun Poi.toPlaceUnion(): PlaceUnion = PlaceUnion.wrapOrThrow(this)

/**
 * A LabeledLocation already serves as its own PlaceReference and is returned unchanged; the else
 * branch stays unreachable because wrapOrThrow admits only these three types.
 */
val PlaceUnion.placeReference: PlaceReference
    get() =
        when (placeValue) {
            is Deceased -> placeValue.id.toPlaceReference()
            is Poi -> placeValue.id.toPlaceReference()
            is LabeledLocation -> placeValue
            else -> throw Error("Unreachable code")
        }
