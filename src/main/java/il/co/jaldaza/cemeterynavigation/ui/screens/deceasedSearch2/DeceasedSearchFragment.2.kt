package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.AvailableCemetery
import il.co.jaldaza.cemeterynavigation.ui.formatMessage
import il.co.jaldaza.cemeterynavigation.ui.getNnContext
import il.co.jaldaza.cemeterynavigation.ui.openFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.WebViewFragment
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.DeceasedSearchVM
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.StringWithLink

private const val SEARCH_REPORT_URL = "https://app.example/search-report"

private fun searchReportUrlSpan() = URLSpan(SEARCH_REPORT_URL)

/**
 * On click, opens a chooser for an email to support whose body lists the non-blank search fields.
 */
private fun searchReportMainIntentSpan(vm: DeceasedSearchVM) = object : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "vnd.android.cursor.dir/email"
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
            putExtra(Intent.EXTRA_SUBJECT, "לוג ניווט")
            putExtra(Intent.EXTRA_TEXT, formatMessage(
                "צוות Example שלום, \n" +
                        "ניסיתי לחפש נפטר {0} ולא נמצאו תוצאות.\n" + "(נא הזן כאן פרטים נוספים הידועים לך כדי שנוכל לאתר את הנפטר.)",
                listOf(
                    "שם פרטי" to vm.fieldFirstName.text,
                    "שם משפחה" to vm.fieldFirstName.text
                ).filter { it.second.isNotBlank() }.let {
                    // When every field is blank, the placeholder gets an empty string, so the
                    // sentence has no "with" clause.
                    if (it.isEmpty()) ""
                    else it.joinToString(prefix = " עם ", separator = ", ") { "${it.first} ${it.second}" }
                }
            ))
        }

        // The chooser makes the user pick a mail app each time.
        widget.context.startActivity(Intent.createChooser(intent, "שליחת אימייל"))
    }
}

private fun searchReportWebViewSpan() = object : ClickableSpan() {
    override fun onClick(widget: View) {
        openFragment(WebViewFragment.create(SEARCH_REPORT_URL))
    }
}

/**
 * Link ranges are inclusive, so the span ends at last + 1. With no links the plain string is
 * returned and no spannable is built.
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
    // Unpublished cemeteries stay in the list and get the "available soon" suffix.
    val dialogMessage = cemeteries
        .map {
            if (it.publish) {
                it.name
            } else {
                "${it.name} (${getString(R.string.p_deceased_search_available_soon)})"
            }
        }

    val view = AvailableCemeteriesComponent.createView(getNnContext(this), null)
    AvailableCemeteriesComponent.hold(view).showCemeteries(dialogMessage)

    // The dialog cannot be cancelled, so onConfirm runs only through the positive button.
    AlertDialog.Builder(getNnContext(this))
        .setTitle(getString(R.string.p_deceased_search_available_title))
        .setView(view)
        .setPositiveButton(getString(R.string.p_deceased_search_available_confirm)) { _, _ ->
            onConfirm()
        }
        .setCancelable(false)
        .show()
}
