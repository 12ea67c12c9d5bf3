package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationContinueDialog

import android.widget.TextView

/**
 * Takes an instance of a textView and returns a lambda that takes an integer and updates the textView count down value.
 * The reason for this function is that we initialize the base text of the Button only one time and then we append the new
 * seconds value to it and update the Button with the new text.
 *
 * @param textView the TextView that represents the Negative button in the dialog
 * @return a lambda that updates the negative button
 */
internal fun createUpdateCountDownButtonFunction(textView: TextView): (Int) -> Unit {
    // Read once here; reading the label on every tick would stack suffixes, e.g. "No (15) (14)".
    val textViewBaseText = textView.text
    val textBuilder = StringBuilder()

    // The builder is reused on each call; the lambda should be used only from the thread that owns
    // the view.
    return { remainingSeconds ->
        textBuilder.setLength(0)
        textBuilder.append(textViewBaseText)
        textBuilder.append(" (")
        textBuilder.append(remainingSeconds)
        textBuilder.append(")")
        // Assigns the builder itself, so the text is rebuilt from the stored label each time.
        textView.text = textBuilder

    }
}
