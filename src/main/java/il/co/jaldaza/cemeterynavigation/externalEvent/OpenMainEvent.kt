/*
 * Event that opens the main routing with a null argument.
 */
package il.co.jaldaza.cemeterynavigation.externalEvent

import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.ui.openRouting

/**
 * The transient Unit parameter exists because a data class needs one; it is not serialized.
 */
data class OpenMainEvent(
    @Transient val unit: Unit = Unit,
) : ExternalAction {
    override fun invoke() {
        openRouting(MainRouting(null))
    }
}
