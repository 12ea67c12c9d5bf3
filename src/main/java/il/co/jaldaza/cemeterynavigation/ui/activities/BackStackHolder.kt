package il.co.jaldaza.cemeterynavigation.ui.activities

/**
 * Implemented by a wrapped fragment that consumes back presses until its own back stack is
 * exhausted.
 */
interface BackStackHolder {
    /** When the back button is pressed, move the back in the internal back stack. Returns false when there is no more back to reach. */
    fun onBackPressed(): Boolean
}
