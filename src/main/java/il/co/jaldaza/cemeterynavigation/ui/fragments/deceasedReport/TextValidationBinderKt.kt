/*
 * Maps each validation failure to its localized message resource.
 */
@file:JvmName("TextValidationBinderKt")

package il.co.jaldaza.cemeterynavigation.ui.fragments.deceasedReport

import android.content.Context
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport.TextValidationFailure

/**
 * Because the when is used as a value, it must cover every failure case, so a new case needs a
 * message here.
 */
internal fun getStringForFailure(context: Context, failure: TextValidationFailure) =
    context.getString(
        when (failure) {
            TextValidationFailure.Required -> R.string.message_validation_required
            TextValidationFailure.BadEmail -> R.string.message_validation_bad_email
        }
    )
