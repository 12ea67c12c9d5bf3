package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.LabeledLocation
import il.co.jaldaza.navigation.data.NavLocation

/**
 * Represents a union of place types, which have a castable location property.
 *
 * @property placeValue The value of the place. Has to be of type [LabeledLocation], [Deceased] or [Poi].
 */
class PlaceUnion private constructor(val placeValue: Any) {

    companion object {
        /**
         * Utility function to wrap a place in a [PlaceUnion].
         *
         * @throws IllegalArgumentException if [placeValue] is not of a legal type.
         */
        fun wrapOrThrow(placeValue: Any): PlaceUnion {
            // The constructor is private, so this check is the only way to build an instance.
            // Every instance therefore holds one of these three types, which is why the when
            // branches below treat anything else as unreachable.
            require(
                placeValue is LabeledLocation ||
                        placeValue is Deceased ||
                        placeValue is Poi
            ) {
                "Not a legal place type. place: $placeValue"
            }
            // The same object is wrapped without copying. Branches below test Deceased, then Poi,
            // then LabeledLocation, so a value matching several types takes the first.
            return PlaceUnion(placeValue)
        }
    }

    /**
     * The location of the place, if it's one of the supported types.
     *
     * @throws kotlin.Error if the place is not of one of the supported types. (should never happen)
     */
    val location: NavLocation
        get() =
            when (placeValue) {
                is Deceased -> placeValue.location
                is Poi -> placeValue.location
                is LabeledLocation -> placeValue.location
                else -> throw Error("Unreachable code")
            }

    /**
     * The image URL of the place, if it's one of the supported types.
     *
     * @throws kotlin.Error if the place is not of one of the supported types. (should never happen)
     */
    val imageUrl: AppURL?
        get() =
            when (placeValue) {
                is Deceased -> placeValue.imageUrl
                is Poi -> placeValue.imageUrl
                is LabeledLocation -> null
                else -> throw Error("Unreachable code")
            }

    /**
     * Utility function to visit a place and perform an action based on its type.
     */
    fun <T> visit(
        ifLocation: (LabeledLocation) -> T,
        ifDeceased: (Deceased) -> T,
        ifPoi: (Poi) -> T,
    ): T =
        when (placeValue) {
            is Deceased -> ifDeceased(placeValue)
            is Poi -> ifPoi(placeValue)
            is LabeledLocation -> ifLocation(placeValue)
            else -> throw Error("Unreachable code")
        }

    /**
     * Utility function to visit a place and perform an action based on its type, or return null otherwise.
     */
    fun <T> visitOrNull(
        ifLocation: (LabeledLocation) -> T? = { null },
        ifDeceased: (Deceased) -> T? = { null },
        ifPoi: (Poi) -> T? = { null },
    ): T? =
        when (placeValue) {
            is Deceased -> ifDeceased(placeValue)
            is Poi -> ifPoi(placeValue)
            is LabeledLocation -> ifLocation(placeValue)
            else -> throw Error("Unreachable code")
        }

    /**
     * Output depends on the wrapped value's own toString.
     */
    override fun toString(): String =
        "PlaceUnion($placeValue)"
}
