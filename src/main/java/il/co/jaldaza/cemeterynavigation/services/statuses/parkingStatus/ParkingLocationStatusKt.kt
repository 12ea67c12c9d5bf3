/*
 * Holds the label that marks a location as the parking spot.
 */
@file:JvmName("ParkingLocationStatusKt")

package il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus

val parkingLabel = "Parking"
