@file:JvmName("ReceiverEventFragmentKt")

package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import il.co.jaldaza.cemeterynavigation.ui.Application
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent.ReceiverEventVM

// One player per view model, released when the view model's lifetime ends
internal val ReceiverEventVM.playerHelper by
    ExtensionField<ReceiverEventVM, PlayerHelper> { vm ->
        PlayerHelper(Application.context).also { helper ->
            vm.viewModelLifetime.doOnLifetimeEnd {
                // Release is tied to the view model, so the player survives configuration changes
                // and ends once with it.
                helper.release()
            }
        }
    }
