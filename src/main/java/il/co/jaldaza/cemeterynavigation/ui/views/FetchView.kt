/*
 * Decides how BaseFetchView presents a failure. Each override asks exceptionViewingDataFor for the
 * error's viewing data again and takes one field from it. The message is turned into spanned HTML
 * when flagged, and a null title falls back to the base class. The info action exists only while
 * ALLOW_DEBUG_ERROR_DETAILS is true.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.util.AttributeSet
import il.co.jaldaza.cemeterynavigation.ui.appContext
import il.co.jaldaza.cemeterynavigation.ui.exceptionViewingDataFor
import il.co.jaldaza.cemeterynavigation.ui.toHtmlSpanned
import il.co.jaldaza.mobile.utils.views.BaseFetchView

class FetchView(context: Context, attrs: AttributeSet? = null) : BaseFetchView(context, attrs) {

    private fun viewingData(error: Throwable) = exceptionViewingDataFor(context.appContext(), error)

    override fun getMessageForError(error: Throwable): CharSequence {
        viewingData(error).let {
            return if (it.isMessageHtml) it.message.toHtmlSpanned() else it.message
        }
    }

    override fun getTitleForError(error: Throwable): CharSequence {
        val dataTitle = viewingData(error).title
        return if (dataTitle != null) dataTitle else super.getTitleForError(error)
    }

    override fun getOnErrorInfoClick(error: Throwable): (() -> Unit)? {
        // Returning null gives the base view no info action for this error.
        if (!ALLOW_DEBUG_ERROR_DETAILS) {
            return null
        }
        return {
            context.showDebugErrorDetails(error)
        }
    }

    override fun getAllowRetryForError(error: Throwable): Boolean {
        return viewingData(error).allowRetry
    }

    override fun showError(error: Throwable) {
        super.showError(error)
    }
}
