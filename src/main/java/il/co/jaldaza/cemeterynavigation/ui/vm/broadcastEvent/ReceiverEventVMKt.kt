/*
 * Status predicates on ReceiverEvent. isClosed treats Cancelled, Finished and Deleted as closed,
 * and that is what hides the share action.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent

import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventStatus
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.ReceiverEvent

internal fun ReceiverEvent.isClosed(): Boolean =
    status == EventStatus.Cancelled || status == EventStatus.Finished || status == EventStatus.Deleted

private fun ReceiverEvent.isCancelledOrDeleted(): Boolean =
    status == EventStatus.Deleted || status == EventStatus.Cancelled
