/*
 * Implements Reports by delegating events, user properties and logError to the wrapped
 * BasicReports, and adds only the filtered error path.
 */
package il.co.jaldaza.cemeterynavigation.services.reports

import il.co.jaldaza.cemeterynavigation.ui.NetworkErrorClassifier

class ReportsImpl(private val basicReports: BasicReports,
                  private val classifier: NetworkErrorClassifier) : BasicReports by basicReports, Reports {
    override fun logErrorIfNeeded(error: Throwable) {
        // shouldLogError makes the decision using the classifier; any error it rejects is dropped
        // without being reported.
        if (error.shouldLogError(classifier))
            logError(error)
    }
}
