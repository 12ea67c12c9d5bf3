/*
 * Gives a TextView an end-side clear icon. A text watcher shows the icon only while the text is
 * non-empty. A touch listener calls clear when a finger lifts inside the end compound padding.
 */
@file:JvmName("MainFormFragmentKt")

package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.AfterTextChangedWatcher

/**
 * Stops at the first index in [start, end) that matches; an empty range (start >= end) returns
 * false.
 */
private fun anyIndex(start: Int, end: Int, predicate: (Int) -> Boolean): Boolean {
    for (i in start until end) {
        if (predicate(i)) return true
    }
    return false
}

@Suppress("EXPERIMENTAL_API_USAGE")
@SuppressLint("ClickableViewAccessibility")
fun TextView.setupClearButton(clear: (View) -> Unit) {
    addTextChangedListener(
        AfterTextChangedWatcher {
            // Relative bounds put the icon on the right in LTR and on the left in RTL; resource 0
            // removes it.
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                if (it.isNotEmpty()) R.drawable.ic_clear else 0,
                0
            )
        }
    )
    setOnTouchListener { v, event ->
        v as TextView
        if (event.action == MotionEvent.ACTION_UP) {
            val x =
                if (v.layoutDirection != View.LAYOUT_DIRECTION_RTL) event.x else v.width - event.x
            // compoundPaddingEnd covers the drawable plus padding; with width 300 and padding 48,
            // any x ≥ 252 clears.
            if (x >= v.width - v.compoundPaddingEnd) {
                clear(v)
                return@setOnTouchListener true
            }
        }
        // Returning false leaves other touches to normal handling such as focus and clicks.
        false
    }
}
