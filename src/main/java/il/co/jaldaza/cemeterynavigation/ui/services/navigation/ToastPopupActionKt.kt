/*
 * Builds a route-event handler that reuses one toast. Instruction events show their description,
 * while other events, or a null description, show nothing.
 */
@file:JvmName("ToastPopupActionKt")

package il.co.jaldaza.cemeterynavigation.ui.services.navigation

import android.content.Context
import il.co.jaldaza.cemeterynavigation.ui.ReusableToast
import il.co.jaldaza.navigation.data.InstructionEvent
import il.co.jaldaza.navigation.data.RouteEvent

internal fun Context.toastPopupAction(): (messages: RouteEvent) -> Unit =
    ReusableToast(this).let { toast ->
        {
            when (it) {
                is InstructionEvent -> it.description
                else -> null
            }?.let(toast::show)
        }
    }
