/*
 * Maps an event's EventStatus to the view model's FullStatus, one to one, except that Live is
 * split in two. Only an explicit fileAvailable of false gives LiveWithoutFile.
 */
@file:JvmName("BroadcastEventVMKt")

package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent

import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventLike
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventStatus

val BroadcastEventLike.fullStatus
    get() = when (status) {
        // A null fileAvailable fails the == false check, so it counts as Live.
        EventStatus.Live -> if (fileAvailable == false) BroadcastEventVM.FullStatus.LiveWithoutFile else BroadcastEventVM.FullStatus.Live
        EventStatus.Starting -> BroadcastEventVM.FullStatus.Starting
        EventStatus.Waiting -> BroadcastEventVM.FullStatus.Waiting
        EventStatus.Finished -> BroadcastEventVM.FullStatus.Finished
        EventStatus.Cancelled -> BroadcastEventVM.FullStatus.Cancelled
        EventStatus.Deleted -> BroadcastEventVM.FullStatus.Deleted
    }
