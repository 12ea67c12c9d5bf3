/*
 * Each viewer either claims an error by returning display data or passes with null.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext

interface ExceptionViewer {
    fun getFor(context: AppContext, error: Throwable): ExceptionViewingData?
}
