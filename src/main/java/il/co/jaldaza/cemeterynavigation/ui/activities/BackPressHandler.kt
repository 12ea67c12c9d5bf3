package il.co.jaldaza.cemeterynavigation.ui.activities

/**
 * Implemented by a wrapped fragment that takes over back presses entirely; the activity never
 * finishes on its own then.
 */
interface BackPressHandler {
    /** Handle back press. */
    fun onBackPressed()
}
