package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

/**
 * Holds a routes error and passes retry on to a supplied callback.
 */
internal class RoutesFailureVM(
    override val error: Throwable,
    private val retry: () -> Unit,
) : RoutesFailureUI {
    override fun retry() = retry.invoke()
}
