/*
 * Gives each validation failure the message id the UI shows for it. The when is exhaustive, so a
 * new failure value needs a message here.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport

import strings.MsgId
import strings.MsgIds

val TextValidationFailure.messageId: MsgId
    get() = when (this) {
        TextValidationFailure.Required -> MsgIds.message_validation_required
        TextValidationFailure.BadEmail -> MsgIds.message_validation_bad_email
    }
