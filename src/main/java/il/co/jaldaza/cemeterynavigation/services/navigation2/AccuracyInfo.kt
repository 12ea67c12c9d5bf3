package il.co.jaldaza.cemeterynavigation.services.navigation2

/**
 * Information about the relative accuracy of the user's location.
 */
class AccuracyInfo private constructor(
    /**
     * Whether the user's current location has been declared inaccurate or not.
     */
    val isInaccurate: Boolean
) {
    /**
     * Only two instances ever exist, so callers get a shared value for each flag and equal flags
     * always give the same reference.
     */
    companion object {
        private val accurate = AccuracyInfo(false)
        private val inaccurate = AccuracyInfo(true)

        /**
         * Factory function.
         * @param isInaccurate Whether the user's current location has been declared inaccurate or not.
         */
        operator fun invoke(isInaccurate: Boolean) = if (isInaccurate) inaccurate else accurate
    }
}
