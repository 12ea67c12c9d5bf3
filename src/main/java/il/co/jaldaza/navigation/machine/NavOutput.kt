/*
 * Result of one state machine step: both states, popups to show, and an arrival flag.
 */
package il.co.jaldaza.navigation.machine

import il.co.jaldaza.navigation.data.InstructionEvent

data class NavOutput(val prevState: NavState,
                     val newState: NavState,
                     val newPopups: List<InstructionEvent>,
                     val arrival: Boolean)
