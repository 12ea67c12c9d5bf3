/*
 * Holds fixed loading data: the progress info that RoutesLoadingUI requires, plus a nullable
 * destination query.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.services.routes.ComputeQueryProgressInfo
import il.co.jaldaza.navigation.data.DestinationQuery

internal class RoutesLoadingVM(
	override val info: ComputeQueryProgressInfo?,
	val destinationQuery: DestinationQuery?
): RoutesLoadingUI
