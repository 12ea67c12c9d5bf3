/*
 * An Android view that switches between a status page (progress bar, title, message and try-again
 * button) and a caller's content view, driven by FetchViewInterface calls such as showLoading,
 * showMessage, showError and showContent. The status page is inflated in the constructor, so it
 * becomes child 0 ahead of any children declared in XML, and the first XML child becomes the
 * content at index 1. Every page switch goes through setDisplayedChild, which remembers the last
 * shown child to skip repeated switches and shows the first switch without animation. Subclasses
 * adjust how errors are shown by overriding the four error hooks.
 */
package il.co.jaldaza.mobile.utils.views

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper

import il.co.jaldaza.mobile.utils.R

/**
 * ViewFlipper that shows a loading/message page at child 0 and the content at child 1.
 */
@Suppress("MemberVisibilityCanBePrivate", "JoinDeclarationAndAssignment")
abstract class BaseFetchView : ViewFlipper, FetchViewInterface {
    /**
     * Without attrs, the error and empty titles fall back to string resources and initialState
     * falls back to 0. The text colors get placeholders here only because the non-null fields must
     * be assigned, and inflateFetchView then replaces them.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val attributes = attrs?.let { context.obtainStyledAttributes(it, R.styleable.BaseFetchView) }

        loadingTitle = attributes?.getString(R.styleable.BaseFetchView_fetchLoadingTitle)
        errorTitle = attributes?.getString(R.styleable.BaseFetchView_fetchErrorTitle) ?: context.getString(R.string.error)
        emptyTitle = attributes?.getString(R.styleable.BaseFetchView_fetchEmptyTitle) ?: context.getString(R.string.no_items_to_show)
        initialState = attributes?.getInt(R.styleable.BaseFetchView_fetchToolsState, 0) ?: 0

        attributes?.recycle()

        textColorTitle = Color.BLACK
        textColorMessage = Color.BLACK
        textColorHint = Color.BLACK

        // Runs before the XML children are added, and only fills in the animations that are still
        // unset.
        setDefaultAnimation()
        inflateFetchView()
    }

    private lateinit var view_title: TextView
    private lateinit var view_message: TextView
    private lateinit var view_progress: ProgressBar
    private lateinit var view_infoButton: View
    private lateinit var view_button: Button
    /**
     * The child shown by the last switch, compared by identity so that repeated calls for the same
     * page do nothing, and cleared by forgetLastDisplayedChild.
     */
    private var setDisplayedChildLast: Any? = null
    /**
     * Stays false until the first switch, which is the only one done without animation.
     */
    private var setDisplayedChildCalled: Boolean = false

    private val LOADING_CHILD_INDEX = 0
    private val CONTENT_CHILD_INDEX = 1
    private var loadingTitle: String? = null
    private var errorTitle: String
    private var emptyTitle: String

    /**
     * 0 shows the content and 1 shows the loading page; it is read only in layout preview.
     */
    private val initialState: Int

    private var textColorTitle: Int
    private var textColorMessage: Int
    private var textColorHint: Int

    /**
     * The four hooks are read by showError. By default they give the error title, the throwable's
     * toString, a visible retry button and no long-click info action.
     */
    open protected fun getTitleForError(error: Throwable): CharSequence {
        return errorTitle
    }

    open protected fun getMessageForError(error: Throwable): CharSequence {
        return error.toString()
    }

    open protected fun getAllowRetryForError(error: Throwable): Boolean {
        return true
    }

    open protected fun getOnErrorInfoClick(error: Throwable): (() -> Unit)? {
        return null
    }

    /**
     * Set by setOnErrorButtonClick and read on each click, so it can be replaced at any time.
     */
    private var onClickTryAgain: (() -> Unit)? = null

    private var animationSet = false

    private fun setDefaultAnimation() {
        if (isInEditMode) return

        animationSet = true

        // Animations that the superclass constructor already set from XML attributes are kept.
        if (inAnimation == null) {
            super.setInAnimation(context, android.R.anim.fade_in)
        }

        if (outAnimation == null) {
            super.setOutAnimation(context, android.R.anim.fade_out)
        }
    }

    private fun inflateFetchView() {
        // attachToRoot=true adds the layout during construction, before the XML children, which is
        // what makes it child 0.
        val root: View = LayoutInflater.from(context).inflate(
                R.layout.view_fetch,
                this,
                true
        )

        // A missing id in view_fetch fails right here, at construction.
        view_title = root.findViewById(R.id.fragment_loading_titleText)!!
        view_message = root.findViewById(R.id.fragment_loading_messageText)!!
        view_progress = root.findViewById(R.id.fragment_loading_progressBar)!!
        view_infoButton = root.findViewById(R.id.fragment_loading_infoButton)!!
        view_button = root.findViewById(R.id.fragment_loading_tryAgainButton)!!

        view_button.setOnClickListener {
            onClickTryAgain?.invoke()
        }

        // Makes links in the message text clickable.
        view_message.movementMethod = LinkMovementMethod.getInstance()

        textColorTitle = view_title.currentTextColor
        textColorMessage = view_message.currentTextColor
        textColorHint = Color.GRAY
    }

    private fun showLoadingActual(title: String?) {
        view_progress.visibility = View.VISIBLE
        view_button.visibility = View.GONE
        view_infoButton.visibility = View.GONE

        // Adds an ellipsis unless the title already ends with '.' or '…': "Loading" becomes
        // "Loading...", while "Wait." stays as it is.
        setMessageText(view_title, title?.let { if (it.endsWith('.') || it.endsWith('…')) it else "$it..." }, textColorTitle)
        setMessageText(view_message, null, textColorMessage)

        setDisplayedChild(LOADING_CHILD_INDEX)
    }

    private fun showMessageActual(
            title: CharSequence,
            subtitle: CharSequence? = null,
            showErrorButton: Boolean,
            onInfoButtonClick: (() -> Unit)? = null,
            hintColor: Boolean = false
    ) {
        view_progress.visibility = View.GONE
        view_infoButton.visibility = View.GONE

        setMessageText(view_title, title, if (hintColor) textColorHint else textColorTitle)
        setMessageText(view_message, subtitle, textColorMessage)

        view_button.visibility = if (showErrorButton) View.VISIBLE else View.GONE
        // The label is reset on each message. The long-click listener is replaced each time, so an
        // earlier error's info action doesn't carry over; null clears it.
        view_button.text = view_button.context.getString(R.string.try_again)
        view_button.setOnLongClickListener(onInfoButtonClick?.let {
            View.OnLongClickListener { _ ->
                onInfoButtonClick()
                true
            }
        })

        setDisplayedChild(LOADING_CHILD_INDEX)
    }

    override fun showLoading(title: String?) {
        // An explicit title takes precedence over the XML loading title, and both may be null.
        showLoadingActual(title ?: loadingTitle)
    }

    override fun showMessage(
            title: String,
            content: String?,
            showErrorButton: Boolean
    ) {
        showMessageActual(
                title = title,
                subtitle = content,
                showErrorButton = showErrorButton
        )
    }

    override fun showHint(title: String) {
        showMessageActual(
                title = title,
                showErrorButton = false,
                hintColor = true
        )
    }

    /**
     * Clears both animations while action runs, then restores the previous ones.
     */
    private inline fun suppressAnimation(action: () -> Unit) {
        val oldIn = inAnimation
        val oldOut = outAnimation
        inAnimation = null
        outAnimation = null
        action()
        inAnimation = oldIn
        outAnimation = oldOut
    }

    override fun setDisplayedChild(whichChild: Int) {
        val currentView = getChildAt(whichChild)
        if (setDisplayedChildLast === currentView) return

        // The first switch is shown without animation
        if (setDisplayedChildCalled) {
            super.setDisplayedChild(whichChild)
        } else {
            suppressAnimation {
                super.setDisplayedChild(whichChild)
            }
        }
        setDisplayedChildLast = currentView
        setDisplayedChildCalled = true
    }

    override fun showContent() {
        // A FetchView declared without an XML child has only the status page.
        if (CONTENT_CHILD_INDEX >= childCount) throw IllegalStateException("No content view in this FetchView.")

        setDisplayedChild(CONTENT_CHILD_INDEX)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Only layout previews pick a page here. At runtime the flipper starts on child 0, the
        // status page, until a show call.
        if (isInEditMode) {
            // Layout preview: initialState 0 shows the content, 1 the loading page
            if (childCount == 1) {
                // With only the status page present, the content can't be shown.
                showLoading(null)
            } else {
                when (initialState) {
                    0 -> showContent()
                    1 -> showLoading(null)
                    else -> throw IllegalStateException("unexpected initialState $initialState")
                }
            }
        }
    }

    override fun setOnErrorButtonClick(action: () -> Unit) {
        onClickTryAgain = action
    }

    override fun showEmptyMessage() {
        // The other arguments come from FetchViewInterface defaults.
        showMessage(emptyTitle)
    }

    override fun showError(error: Throwable) {
        // Each hook receives the same throwable, and the info action is bound to a long click on
        // the try-again button.
        showMessageActual(
                title = getTitleForError(error),
                subtitle = getMessageForError(error),
                showErrorButton = getAllowRetryForError(error),
                onInfoButtonClick = getOnErrorInfoClick(error)
        )
    }

    fun forgetLastDisplayedChild() {
        // Lets the next setDisplayedChild switch even to the page already shown. The first-switch
        // flag stays set, so that switch animates.
        setDisplayedChildLast = null
    }
}
