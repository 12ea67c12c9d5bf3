package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.NavLocation

/**
 * A [ShortenedDeceased] whose location is known to be non-null.
 */
internal class FullDeceased(
    private val notNullLocation: NavLocation,
    shortenedDeceased: ShortenedDeceased
) : ShortenedDeceased by shortenedDeceased, Deceased {

    /**
     * Overrides the delegated location so callers see a non-null value.
     */
    override val location: NavLocation get() = notNullLocation

    /**
     * Delegation would not forward toString, so it is written out here.
     */
    override fun toString() = deceasedToString()
}
