package il.co.jaldaza.navigation.data

/**
 * alt and accuracy default to 0.0 when omitted.
 */
data class AccuracyLocationImpl(
    override val lat: Double,
    override val lng: Double,
    override val alt: Double = 0.0,
    override val accuracy: Double = 0.0,
) : AccuracyLocation {
    /**
     * Spelled out to match the public interface name rather than the implementation class name.
     */
    override fun toString() = "AccuracyLocation(lat=$lat, lng=$lng, alt=$alt, accuracy=$accuracy)"
}
