/*
 * Turns a missing-entity error for a deceased id into a non-retryable "deceased not found"
 * message. Any other error, including a missing entity with another id type, yields null.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.dataRepo.NoSuchEntityException

import strings.MsgIds

object MissingDeceasedExceptionViewer: ExceptionViewer {

    override fun getFor(context: AppContext, error: Throwable): ExceptionViewingData? = when {
        error is NoSuchEntityException && error.id is DeceasedId -> ExceptionViewingData(
            message = context.getString(MsgIds.title_deceased_not_fount),
            allowRetry = false
        )
        else -> null
    }

}
