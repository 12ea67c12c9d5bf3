package il.co.jaldaza.cemeterynavigation.ui

/**
 * Message is required; title, HTML flag and special handling are optional, and retry must be
 * chosen by each caller.
 */
class ExceptionViewingData(
    val title: String? = null,
    val message: String,
    val isMessageHtml: Boolean = false,
    val allowRetry: Boolean,
    val messageSpecial: MessageSpecial? = null)
