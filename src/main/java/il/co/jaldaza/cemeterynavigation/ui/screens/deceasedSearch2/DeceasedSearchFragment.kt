/*
 * Hosts the deceased-search screen: a header that switches between a title and a results count, a
 * stack of form fragments, one main action button, a region button and a toolbar. The view model
 * behind SearchUI is the single source of state, and the fragment mostly observes its streams and
 * pushes clicks back into it. The current form is kept in two-way sync: a change of top child
 * fragment is reported to the view model, and a view-model form change reopens the matching
 * fragment through FormFragmentManager. Helpers below turn link-bearing strings into clickable
 * text and build the available-cemeteries dialog.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedSearchRouting
import il.co.jaldaza.cemeterynavigation.ui.ParamFragment
import il.co.jaldaza.cemeterynavigation.ui.activities.BackStackHolder
import il.co.jaldaza.cemeterynavigation.ui.bind
import il.co.jaldaza.cemeterynavigation.ui.displayChild
import il.co.jaldaza.cemeterynavigation.ui.hideKeyboard
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.subscribe
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms.CemeteryFormFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms.FormFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms.MainFormFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms.YearFormFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.main.RegionButtonComponent
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.DeceasedSearchVM
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI.Form
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI.Header
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI.HeaderMessage
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.msgId
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.textOf
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.mobile.utils.views.showItem
import il.co.jaldaza.cemeterynavigation.data.AvailableCemetery
import il.co.jaldaza.cemeterynavigation.ui.formatMessage
import il.co.jaldaza.cemeterynavigation.ui.openFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.WebViewFragment
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.StringWithLink

class DeceasedSearchFragment :
    ParamFragment<
        DeceasedSearchRouting,
        >(DeceasedSearchRouting.serializer(), R.layout.fragment_deceased_search2), BackStackHolder {

    companion object {

        fun create(): DeceasedSearchFragment {
            return DeceasedSearchFragment()
        }
    }


    /**
     * Typed as the SearchUI interface, so the screen and every attached form fragment go through
     * the same lazily created view-model instance.
     */
    internal val vm: SearchUI by lazyViewModel { DeceasedSearchVM() }

    /**
     * Lazy because it needs nnContext and childFragmentManager, which are only usable once the
     * fragment is attached.
     */
    private val formFragmentManager: FormFragmentManager by lazy {
        FormFragmentManager(
            nnContext,
            childFragmentManager,
            R.id.deceasedSearch2_fragmentContainer
        )
    }

    /**
     * Runs once per fragment creation rather than on every view rebuild, so the initial form stack
     * is not pushed again after a view recreation.
     */
    override fun onFirstCreate() {
        formFragmentManager.init()
    }

    /**
     * Keyed by header message, so each message's spanned text is built once and reused on later
     * header emissions for as long as this fragment instance lives.
     */
    private val headerMessageCache: HashMap<HeaderMessage, CharSequence> = hashMapOf()

    override fun setupViews() {
        // Maps the top child fragment to its Form value; null means the stack is empty, and any
        // other fragment type is rejected with an exception.
        fun Fragment?.enumValueFor(): Form? {
            return when (this) {
                is MainFormFragment -> Form.Main
                is CemeteryFormFragment -> Form.Cemetery
                is YearFormFragment -> Form.Year
                null -> null
                else -> throw IllegalArgumentException("unexpected fragment $this")
            }
        }

        vm.initialization.bind(
            this,
            requireView().findViewById<FetchView>(R.id.deceasedSearch2_fetch)
        )

        // When the view model asks for the alert, the dialog's only button reports back through
        // availableCemeteriesAlertConfirm.
        vm.onAvailableCemeteriesAlert.subscribe(viewLifecycleOwner) { cemeteries ->
            nnContext.showAvailableCemeteriesDialog(cemeteries) {
                vm.availableCemeteriesAlertConfirm()
            }
        }

        requireView().findViewById<FetchView>(R.id.deceasedSearch2_headResults_fetch)
            .setOnErrorButtonClick { vm.retrySearch() }

        val topFragmentLive: LiveData<Fragment?> =
            childFragmentManager.topFragmentLive

        // Title shows the plain title child of the ViewSwitcher; Results shows the results child,
        // fills in the count and sets the message text.
        vm.header.observe(viewLifecycleOwner) { header ->
            fun updateHeader() {
                fun SearchUI.Header.Results.updateResultsHeader() {
                    requireView().findViewById<ViewSwitcher>(R.id.deceasedSearch2_head).displayChild(
                        requireView().findViewById<ConstraintLayout>(R.id.deceasedSearch2_headResults_root)
                    )
                    // The count goes to showItem, whose callback writes it into the count TextView
                    // as a string.
                    requireView().findViewById<FetchView>(R.id.deceasedSearch2_headResults_fetch).showItem(
                        count
                    ) { count ->
                        requireView().findViewById<TextView>(R.id.deceasedSearch2_headResults_count).text = count.toString()
                    }

                    requireView().findViewById<AppCompatTextView>(R.id.deceasedSearch_messageText).let { messageTextView ->
                        val message = headerMessageCache.getOrPut(this.message) {
                            nnContext.texts().textOf(this.message).toCharSequenceWithUrlSpan()
                        }
                        messageTextView.text = message
                        // Without LinkMovementMethod the URLSpans would render but would not
                        // respond to taps.
                        messageTextView.movementMethod = LinkMovementMethod.getInstance()
                    }
                }

                when (header) {
                    Header.Title -> {
                        requireView().findViewById<ViewSwitcher>(R.id.deceasedSearch2_head).displayChild(
                            requireView().findViewById<ConstraintLayout>(R.id.deceasedSearch2_headTitle_root)
                        )
                    }
                    is Header.Results -> header.updateResultsHeader()
                }
            }

            updateHeader()
        }

        // Keep the view model's form in sync with the form fragment on top
        topFragmentLive.observe(viewLifecycleOwner) { newTopFragment ->
            val newTopFragmentTypeAsEnum: Form? = newTopFragment.enumValueFor()

            // An empty stack yields null and leaves the view model's form unchanged.
            if (newTopFragmentTypeAsEnum != null)
                vm.setCurrentForm(newTopFragmentTypeAsEnum)
        }

        // The inequality check stops a loop: opening a fragment changes the top fragment, which
        // calls setCurrentForm, which emits here again; once both sides match, nothing is
        // reopened.
        vm.currentForm.observe(viewLifecycleOwner) { currentForm ->
            if (childFragmentManager.topFragment.enumValueFor() != currentForm) {
                when (currentForm) {
                    Form.Main -> formFragmentManager.returnToMain()
                    Form.Cemetery -> {
                        formFragmentManager.goToCemeteryFragment()
                    }
                    Form.Year -> {
                        formFragmentManager.openYearFragment()
                    }
                }
            }
        }

        vm.mainAction.observe(viewLifecycleOwner) { mainAction ->
            requireView().findViewById<Button>(R.id.deceasedForm_mainButton).run {
                isEnabled = mainAction.enabled
                text = nnContext.texts().getString(mainAction.type.msgId())
            }
        }

        requireView().findViewById<Button>(R.id.deceasedForm_mainButton).setOnClickListener {
            vm.doMainAction()
        }

        // A second observer on the same stream hides the soft keyboard on every form switch.
        topFragmentLive.observe(viewLifecycleOwner) {
            hideKeyboard(this@DeceasedSearchFragment)
        }

        with(requireView().findViewById<CenteredToolbar>(R.id.deceasedSearch2_toolbar)) {
            // The double-bang on activity throws if the fragment is detached when the icon is
            // tapped.
            setNavigationOnClickListener { activity!!.onBackPressed() }
        }

        val regionComponent = requireView().findViewById<View>(R.id.deceasedSearch2_regionButton).let {
            RegionButtonComponent(it)
        }

        vm.activeRegion.observe(viewLifecycleOwner) { region ->
            regionComponent.show(region)
        }
    }

    /**
     * Every FormFragment child gets this screen's view model; the main form additionally gets a
     * listener that routes its field clicks to form navigation.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        if (childFragment is FormFragment)
            childFragment.vmMain = vm
        if (childFragment is MainFormFragment)
            childFragment.listener =
                object : MainFormFragment.Listener {

                    override fun onCemeteryFieldClick() {
                        // The cemeteries model is reset before the cemetery form opens, so that
                        // form starts from a fresh state.
                        vm.cemeteriesModel.reset()
                        formFragmentManager.goToCemeteryFragment()
                    }

                    override fun onDeceasedYearFieldClick() {
                        formFragmentManager.openYearFragment()
                    }
                }
        else
            super.onAttachFragment(childFragment)
    }

    /**
     * Back handling is delegated to the view model, and its Boolean result is returned unchanged
     * to the BackStackHolder caller.
     */
    override fun onBackPressed(): Boolean {
        return vm.doBackAction()
    }
}

private const val SEARCH_REPORT_URL = "https://app.example/search-report"

/**
 * Same report page as the web-view span, but handed to the system as a plain URL link.
 */
private fun searchReportUrlSpan() = URLSpan(SEARCH_REPORT_URL)

/**
 * On tap, builds an email send intent whose body template has one placeholder filled from the
 * search's name fields.
 */
private fun searchReportMainIntentSpan(vm: DeceasedSearchVM) = object : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "vnd.android.cursor.dir/email"
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
            putExtra(Intent.EXTRA_SUBJECT, "לוג ניווט")
            // Each label and value pair is kept only when its value is not blank; survivors are
            // joined after the fixed prefix with comma separators, so first name "X" with a blank
            // last name gives the prefix followed by the first-name label and "X".
            putExtra(Intent.EXTRA_TEXT, (
                "צוות Example שלום, \n" +
                        "ניסיתי לחפש נפטר {0} ולא נמצאו תוצאות.\n" + "(נא הזן כאן פרטים נוספים הידועים לך כדי שנוכל לאתר את הנפטר.)").formatMessage(
                listOf(
                    "שם פרטי" to vm.fieldFirstName.text,
                    "שם משפחה" to vm.fieldLastName.text
                ).filter { it.second.isNotBlank() }.let {
                    // With both name fields blank the placeholder becomes an empty string, leaving
                    // the sentence without any name details.
                    if (it.isEmpty()) ""
                    else it.joinToString(prefix = " עם ", separator = ", ") { "${it.first} ${it.second}" }
                }
            ))
        }

        // The chooser lets the user pick which app sends the email instead of relying on a default
        // handler.
        widget.context.startActivity(Intent.createChooser(intent, "שליחת אימייל"))
    }
}

/**
 * Opens the report page inside the app's own WebViewFragment instead of leaving the app.
 */
private fun searchReportWebViewSpan() = object : ClickableSpan() {
    override fun onClick(widget: View) {
        openFragment(WebViewFragment.create(SEARCH_REPORT_URL))
    }
}

/**
 * Each link range is inclusive, so its end gets plus one to become the exclusive span end: a range
 * 4..9 spans characters 4 through 9 via setSpan(4, 10). With no links, the plain string is
 * returned without a builder.
 */
internal fun StringWithLink.toCharSequenceWithUrlSpan(): CharSequence =
    if (links.isEmpty()) string
    else SpannableStringBuilder(string).apply {
        for (link in links) {
            setSpan(
                URLSpan(link.value.toString()),
                link.range.first,
                link.range.last + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

internal fun Context.showAvailableCemeteriesDialog(
    cemeteries: List<AvailableCemetery>,
    onConfirm: () -> Unit
) {
    // Published cemeteries are listed by name alone; unpublished ones get the available-soon text
    // appended in parentheses, for example "X (available soon)".
    val dialogMessage = cemeteries
        .map {
            if (it.publish) {
                it.name
            } else {
                "${it.name} (${getString(R.string.p_deceased_search_available_soon)})"
            }
        }

    // The custom view is inflated first and filled with the formatted names before the dialog is
    // built around it.
    val view = AvailableCemeteriesComponent.createView(nnContext, null)
    AvailableCemeteriesComponent.hold(view).showCemeteries(dialogMessage)

    // setCancelable(false) stops back presses and outside taps from dismissing the dialog, leaving
    // the positive button, which runs onConfirm, as the way out.
    AlertDialog.Builder(nnContext)
        .setTitle(getString(R.string.p_deceased_search_available_title))
        .setView(view)
        .setPositiveButton(getString(R.string.p_deceased_search_available_confirm)) { _, _ ->
            onConfirm()
        }
        .setCancelable(false)
        .show()
}
