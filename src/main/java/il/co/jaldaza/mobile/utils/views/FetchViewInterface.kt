/*
 * Declares the display states a fetch-driven view can switch between; the Fetch extensions choose
 * loading, error, empty or content.
 */
package il.co.jaldaza.mobile.utils.views

/**
 * Shared UI interface for simple single-item/collection fetching.
 */
interface FetchViewInterface {
    fun showLoading(title: String? = null)
    fun showHint(title: String)
    fun showError(error: Throwable)
    fun showMessage(title: String, content: String? = null, showErrorButton: Boolean = false)
    fun setOnErrorButtonClick(action: () -> Unit)
    fun showEmptyMessage()
    fun showContent()
}
