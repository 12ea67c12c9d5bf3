package il.co.jaldaza.map

/**
 * Called repeatedly by the platform to advance values until it reports completion.
 */
interface Animation {
    /** return false when animation is done */
    fun updateValues(): Boolean
}
