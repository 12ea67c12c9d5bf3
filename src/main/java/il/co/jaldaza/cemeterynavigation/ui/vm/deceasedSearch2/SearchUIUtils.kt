/*
 * Turns SearchUI main action types and header messages into display text from NavigationTexts.
 * Action labels resolve through msgId and then getString, while header messages become
 * StringWithLink values, where only the no-results message carries a link.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2

import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.StringWithLink
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.buildStringWithLink
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.toStringWithLink
import il.co.jaldaza.kmp.messages.formatMessage
import il.co.jaldaza.navigation.data.AppURL
import strings.MsgIds

private const val SEARCH_REPORT_URL = "https://reports.example/search-report"

/**
 * The when is exhaustive over the enum, so adding a MainActionType stops compilation until it gets
 * a message id here.
 */
fun SearchUI.MainActionType.msgId() = when (this) {
    SearchUI.MainActionType.Continue -> MsgIds.continue_verb
    SearchUI.MainActionType.Results -> MsgIds.show_results
}

fun NavigationTexts.labelOf(mainActionType: SearchUI.MainActionType): String {
    return getString(mainActionType.msgId())
}

fun NavigationTexts.textOf(message: SearchUI.HeaderMessage): StringWithLink {
    if (message == SearchUI.HeaderMessage.NoResults) {
        return buildStringWithLink {
            append(getString(MsgIds.search_message_no_results_starting))
            // The space keeps the leading sentence apart from the linked text.
            append(" ")
            startLink(AppURL(SEARCH_REPORT_URL))
            append(getString(MsgIds.search_message_no_results_ending_link))
            endLink()
        }
    } else {
        val text = when (message) {
            SearchUI.HeaderMessage.Searching -> getString(MsgIds.search_message_searching)
            SearchUI.HeaderMessage.ChooseCemetery -> getString(MsgIds.search_message_choose_cemetery)
            SearchUI.HeaderMessage.ChooseYear -> getString(MsgIds.search_message_choose_year)
            SearchUI.HeaderMessage.Results -> getString(MsgIds.search_message_results)
            SearchUI.HeaderMessage.Reduce -> getString(MsgIds.search_message_reduce)
            // This branch is kept because the when expression must cover every subtype of the
            // sealed class.
            SearchUI.HeaderMessage.NoResults -> getString(MsgIds.search_message_no_results)
            is SearchUI.HeaderMessage.CemeteriesChosen -> {
                // The count fills the template, so 3 chosen cemeteries are formatted into
                // x_cemeteries_chosen.
                getString(MsgIds.x_cemeteries_chosen).formatMessage(message.count)
            }
        }
        // Plain text is wrapped without a link, so both branches return StringWithLink.
        return text.toStringWithLink()
    }
}
