/*
 * Helpers that track one current value, usually a dialog, and dispose of the previous one when a
 * new one arrives. Replayer reruns its factory and stops the prior result first.
 * disposableProperty is a delegate that disposes the old value whenever it is reassigned.
 * ReplayingScope together with replay() releases the stored value, runs the action, then stores
 * the action's result. The dialog variants dispose by calling dismiss on a non-null
 * DialogInterface.
 */
@file:JvmName("DeceasedReportFragmentKt")

package il.co.jaldaza.cemeterynavigation.ui.fragments.deceasedReport

import android.content.DialogInterface
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal fun <T> Replayer(
    play: () -> T,
    stop: (T) -> Unit
) = object : Replayer<T> {
    private var playing: Any? = "NO_VALUE"

    // type erase as we cannot declare `var playing: T?`
    // because initially that value is null and hence cannot use
    // that for checking if we have any running at the moment

    override fun replay(): T {
        // The first call finds the sentinel and skips stop; each later call stops the previous
        // result before playing a new one.
        if (playing !== "NO_VALUE") {
            stop(playing as T)
        }
        playing = play()
        return playing as T
    }
}

internal fun Replayer(play: () -> DialogInterface) = Replayer(play) { it?.dismiss() }

fun disposablePropertyDialog() = disposableProperty<DialogInterface?>(null) { it?.dismiss() }

fun <T> disposableProperty(
    initial: T,
    dispose: (T) -> Unit
) = object : ReadWriteProperty<Any?, T> {
    private var value: T = initial

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Assigning the same value again is a no-op, so reassigning the current dialog does not
        // dismiss it.
        if (this.value == value) return
        val last = this.value
        this.value = value
        // Dispose runs on the old value after the new one is stored; with the initial null, the
        // dialog version of dispose does nothing.
        dispose(last)
    }
}


/**
 * Release comes first, so the previous value is disposed before the action builds its replacement,
 * and the result is then kept for the next call.
 */
internal fun <T> ReplayingScope<in T>.replay(action: () -> T): T {
    replayingScopeRelease()
    return action().also { replayingScopeStore(it) }
}

internal fun <T> ReplayingScope(
    initial: T,
    dispose: (T) -> Unit
) = object : ReplayingScope<T> {
    private var value: Any? = initial

    override fun replayingScopeStore(value: T) {
        this.value = value
    }

    override fun replayingScopeRelease() {
        if (this.value != "NO_VALUE") {
            dispose(value as T)
        }
        // Resetting to the sentinel keeps a second release in a row from disposing the same value
        // twice.
        this.value = "NO_VALUE"
    }
}

@Suppress("FunctionName")
internal fun DialogReplayingScope() = ReplayingScope<DialogInterface?>(null) { it?.dismiss() }
