/*
 * A list and spinner adapter that shows each item of a fixed list as one text row. Everything
 * except getItem, getView and getDropDownView is delegated to a platform ArrayAdapter over the
 * same list. Both view methods reuse the recycled view or inflate a platform layout, then set its
 * text from getItemString.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView

import androidx.annotation.LayoutRes

open class ToStringArrayAdapter<T>(
        context: Context,
        private val list: List<T>,
        toString: (T) -> String = { it.toString() },
        private val indexedToString: (Int, T) -> String = { _, item -> toString(item) }) : ListAdapter by ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, list), SpinnerAdapter {

    private val inflater = LayoutInflater.from(context)

    // Reads the list directly, so the item keeps its type T.
    final override fun getItem(position: Int): T = list[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = getView(position, convertView, parent, android.R.layout.simple_list_item_1)
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View = getView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item)

    // A recycled view is reused as it is and only its text is replaced.
    private fun getView(position: Int, convertView: View?, parent: ViewGroup?, @LayoutRes resource: Int): View =
            (convertView ?: inflater.inflate(resource, parent, false))
                    .apply { setTextToView(position, this) }

    private fun setTextToView(position: Int, view: View) {
        // This cast throws if the view is not a TextView.
        view as TextView
        view.text = getItemString(position)
    }

    // Subclasses may override this; by default, position 2 holding "A" gives indexedToString(2,
    // "A").
    protected open fun getItemString(position: Int): String = indexedToString(position, list[position])

    // Returns the list instance itself.
    fun asList(): List<T> = list
}
