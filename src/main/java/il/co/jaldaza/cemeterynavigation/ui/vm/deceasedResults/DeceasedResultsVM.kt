/*
 * Backs the results screen for one fixed search query. An auto-retrying loader fetches the
 * matching deceased records from the data repository. A DeceasedOpenModel, built from this view
 * model and the screens service, serves opening a chosen record.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedResults

import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchQuery
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.cemeterynavigation.ui.vm.main.DeceasedOpenModel
import il.co.jaldaza.cemeterynavigation.ui.vm.main.DeceasedOpenUI
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.autoRetryable

class DeceasedResultsVM(private val query: DeceasedSearchQuery) : BaseViewModel(),
	DeceasedResultsUI
{

	private val dataRepo: DataRepo = inject(DataRepo)

	private val screens: ScreensService = inject(ScreensService)

	// The lambda captures the constructor's query, so every retry repeats the same search; toList
	// turns the repository's result into the exposed List.
	override val deceaseds: Refreshable<List<ShortenedDeceased>> =
		autoRetryable { dataRepo.searchDeceaseds(query).toList() }

	override val deceasedOpenUI: DeceasedOpenUI = DeceasedOpenModel(this, screens)

}
