/*
 * Models the states a routes interaction panel can show as seven sealed subclasses. Each holds
 * display data and callbacks that the panel calls on user actions, so a `when` over this type must
 * cover all seven.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.Floor
import il.co.jaldaza.navigation.data.AppURL

sealed class RoutesInteractionPanel {

	class Recalculating: RoutesInteractionPanel()
	class RecalculationFailure(
		val error: Throwable,
		val retry: () -> Unit
	): RoutesInteractionPanel()
	class FloorSelection(
		val floors: List<Floor>,
		val select: (floor: Floor) -> Unit
	): RoutesInteractionPanel()
	class Parking(
		val skip: () -> Unit,
		val park: () -> Unit
	): RoutesInteractionPanel()

	class DirectionProgress(
		val text: String,
		val icon: AppURL?,
		val distance: Double
	): RoutesInteractionPanel()

	class DirectionFixed(
		val title: String,
		val subtitle: String
	): RoutesInteractionPanel()

	/**
	 * `arrive` is nullable, so this state can appear without offering an arrive action, while
	 * `exit` is always present.
	 */
	class BuildingState(
		val title: String,
		val subtitle: String,
		val arrive: (() -> Unit)?,
		val exit: () -> Unit
	): RoutesInteractionPanel()

}
