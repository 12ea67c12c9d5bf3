/*
 * Builds one instance of each RoutesInteractionPanel state, with fixed texts and callbacks that
 * only report which action fired through a log function.
 */
@file:JvmName("RoutesInteractionPanelKt")

package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.InsideFloor
import il.co.jaldaza.cemeterynavigation.data.OutsideFloor

/**
 * This overload sends every log message to standard output with println.
 */
fun demoRoutesInteractionPanel(): List<RoutesInteractionPanel> {
	return demoRoutesInteractionPanel(log = {
		println(it)
	})
}

fun demoRoutesInteractionPanel(
	log: (String) -> Unit
): List<RoutesInteractionPanel> {

	// Maps -1..2 to InsideFloor(n + 1000L, n), so -1 gives InsideFloor(999L, -1), then appends
	// OutsideFloor, giving five floors in all.
	val f = (-1..2).map { InsideFloor(it + 1000L, it) } + OutsideFloor

	// The list follows the sealed class's declaration order, one entry per subclass.
	return listOf(
		RoutesInteractionPanel.Recalculating(),
		RoutesInteractionPanel.RecalculationFailure(Exception("Exception message"), {
			log("RecalculationFailure retry()")
		}),
		RoutesInteractionPanel.FloorSelection(floors = f, select = { floor ->
			log("FloorSelection select($floor)")
		}),
		RoutesInteractionPanel.Parking(
			skip = {
				log("Parking skip()")
			},
			park = {
				log("Parking park()")
			}
		),
		RoutesInteractionPanel.DirectionProgress(
			text = "DirectionProgress text",
			icon = null,
			distance = 20.0
		),
		RoutesInteractionPanel.DirectionFixed(
			title = "DirectionProgress title",
			subtitle = "DirectionProgress subtitle"
		),
		RoutesInteractionPanel.BuildingState(
			title = "BuildingState title",
			subtitle = "BuildingState subtitle",
			arrive = {
				log("BuildingState arrive()")
			},
			exit = {
				log("BuildingState exit()")
			}
		)
	)


}
