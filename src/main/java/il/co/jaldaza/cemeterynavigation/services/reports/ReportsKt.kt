/*
 * Decides which errors are worth reporting, judging HTTP failures by their status code and other
 * throwables by whether they count as network errors.
 */
package il.co.jaldaza.cemeterynavigation.services.reports

import il.co.jaldaza.cemeterynavigation.services.restapi.CodeWebException
import il.co.jaldaza.cemeterynavigation.ui.NetworkErrorClassifier

/**
 * A CodeWebException with code 404 or 400 is always logged, and any other code only when
 * isServerError is true; other throwables are skipped when classified as network errors.
 */
internal fun Throwable.shouldLogError(classifier: NetworkErrorClassifier): Boolean = when (this) {
    is CodeWebException -> isServerError || code in arrayOf(404, 400)
    else                -> !classifier.isNetworkError(this)
}
