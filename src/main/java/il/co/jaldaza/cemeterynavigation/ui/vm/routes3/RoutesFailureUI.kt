package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

/**
 * A routes sub-screen that shows an error and offers a retry.
 */
interface RoutesFailureUI : RoutesUI.SubUI {
    val error: Throwable
    fun retry()
}
