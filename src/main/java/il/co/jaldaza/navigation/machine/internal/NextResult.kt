/*
 * Carries one step's result: the next state, the popups to show, and whether navigation ended in
 * arrival.
 */
package il.co.jaldaza.navigation.machine.internal

import il.co.jaldaza.navigation.data.InstructionEvent
import il.co.jaldaza.navigation.machine.NavState

internal data class NextResult(
        val newState: NavState,
        val newPopups: List<InstructionEvent>,
        val arrival: Boolean
)
