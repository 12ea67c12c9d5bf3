/*
 * Acts as a coroutine exception handler that passes each uncaught exception to the database's
 * handleUncaughtError.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The caller supplies the context key, so it is not fixed to the standard handler key.
 */
private class UncaughtErrorHandler(
    key: CoroutineContext.Key<*>,

    private val database: FavoritesSqlDatabase

) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        database.handleUncaughtError(exception)
    }
}
