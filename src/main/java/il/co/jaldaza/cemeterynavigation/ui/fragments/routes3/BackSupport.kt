package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

/**
 * Implemented by screens that handle the back press themselves.
 */
interface BackSupport {
    /**
     * @return true if consumed
     */
    fun onBack(): Boolean
}
