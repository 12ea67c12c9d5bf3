package il.co.jaldaza.cemeterynavigation.data

internal object Dms {
    /**
     * Wrap given value between -180 and 180.
     */
    fun wrap180(degrees: Double): Double {
        // Example: 190 gives (190 + 540) % 360 - 180 = -170; -180 itself maps to 180.
        return if (-180 < degrees && degrees <= 180) degrees else (degrees + 540) % 360 - 180
    }

    /**
     * Wrap given value between 0 and 360.
     */
    fun wrap360(degrees: Double) =
        if (0 <= degrees && degrees < 360) {
            degrees
        } else {
            (degrees % 360 + 360) % 360
        }

}
