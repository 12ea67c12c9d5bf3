/*
 * Gathers Android UI helpers: ICU message formatting that falls back to "?" placeholders and
 * reports failures, property delegates that keep fragment arguments and activity extras in
 * Bundles, view visibility and text helpers, timing logs, Fetch-state wrappers, and drawable and
 * HTML conversion. The fragment argument delegates share one pattern: a read yields an Option that
 * is present only when the key exists in the arguments Bundle, and a write creates that Bundle on
 * demand. Both uiFetch helpers publish Loading, run the action synchronously, then publish Success
 * or the result of newFailureOrThrowUI.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.annotation.AttrRes
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.ibm.icu.text.MessageFormat
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.ui.patterns.TextEditModel
import il.co.jaldaza.cemeterynavigation.ui.views.SingleCache
import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.kmp.time.hebrew.HebrewDateFormatter
import il.co.jaldaza.kmp.time.toKmp
import il.co.jaldaza.mobile.utils.Option
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.fetch.newFailureOrThrowUI
import il.co.jaldaza.navigation.data.LatLng
import java.io.Serializable
import java.util.Locale
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Matches from "{" to the first following "}", so "Hi {0}, {1,number}" becomes "Hi ?, ?" in the
 * fallback.
 */
private val REGEX_PLACE_HOLDER = Regex("""\{[^}]*\}""")
/**
 * Format this pattern to message using [MessageFormat] with [arguments].
 * If an error occurs, it will return the pattern without arguments, replacing all place holders with question mark “?”.
 */
fun String.formatMessage(vararg arguments: Any?): String = formatMessage0(this, arguments)

/**
 * Returns `null` if any of the [arguments] is null.
 * In other cases, tries to format in the same rules as [formatMessage].
 */
fun String.formatMessageOrNull(vararg arguments: Any?): String? {
    // Any null argument short-circuits, even one the pattern never references: ("a", null) gives
    // null.
    if (arguments.any { it == null }) return null
    return formatMessage0(this, arguments)
}
/**
 * On a formatting exception the error is sent to Reports; a failure while reporting is routed
 * through newFailureOrThrowUI, and whichever Fetch value results is discarded, so the caller
 * always gets the pattern with its placeholders replaced unless that call throws.
 */
private fun formatMessage0(pattern: String, arguments: Array<out Any?>): String {
    return try {
         MessageFormat(pattern).format(arguments)
    } catch (e: Exception) {
        // Only the first 20 characters of the pattern go into the report; joinToString appends
        // "..." when it truncates.
        val errorInfo = "error on formatting pattern '${pattern.asSequence().joinToString("", limit = 20)}' with arguments ${arguments.contentToString()}: $e"
        try {
            inject(Reports).logError(FormatMessageException(errorInfo, e))
            Success(Unit)
        } catch (reportError: Throwable) {
            newFailureOrThrowUI(reportError)
        }
        pattern.replace(REGEX_PLACE_HOLDER, "?")
    }
}

/**
 * Creation goes through Class.newInstance, so the class needs an accessible no-argument
 * constructor.
 */
@Deprecated(message = "", replaceWith = ReplaceWith("this.lazyViewModel { clazz.newInstance() }"))
fun <VM> Fragment.lazyViewModel(clazz: Class<out VM>): ReadOnlyProperty<Fragment, VM> = lazyViewModel(clazz::newInstance)
/**
 * Scopes the view model to the activity through ViewModelProviders.of and hands ViewModelProperty
 * the activity's lifecycle.
 */
fun <VM> FragmentActivity.lazyViewModel(clazz: Class<out VM>): ReadOnlyProperty<FragmentActivity, VM> = object : ViewModelProperty<FragmentActivity, VM>(clazz::newInstance) {
    override fun getViewModelProvider(thisRef: FragmentActivity): ViewModelProvider = ViewModelProviders.of(thisRef)
    override fun getLifecycle(thisRef: FragmentActivity): Lifecycle = thisRef.lifecycle
}
/**
 * Same as the activity overload, but scoped to the fragment and its own lifecycle.
 */
fun <VM> Fragment.lazyViewModel(create: () -> VM): ReadOnlyProperty<Fragment, VM> = object : ViewModelProperty<Fragment, VM>(create) {
    override fun getViewModelProvider(thisRef: Fragment): ViewModelProvider = ViewModelProviders.of(thisRef)
    override fun getLifecycle(thisRef: Fragment): Lifecycle = thisRef.lifecycle
}

/**
 * `null is T` is true exactly when T is a nullable type, so the reified call picks the nullable
 * flag from the declared property type.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Serializable?> argumentProperty(): ReadWriteProperty<Fragment, T> = argumentProperty(null is T) as ReadWriteProperty<Fragment, T>
fun <T : Parcelable> argumentPropertyParcelable(): ReadWriteProperty<Fragment, T> = object : AbstractBundleProperty<Fragment, T>("Fragment") {
    override fun Fragment.getValue(name: String): Option<T> = getArgumentUnsafe(name)
    override fun Fragment.setValue(name: String, value: T): Unit = getOrCreateArguments().putParcelable(name, value)
}
fun <T> argumentPropertyAny(): ReadWriteProperty<Fragment, T> = object : AbstractBundleProperty<Fragment, T>("Fragment") {
    override fun Fragment.getValue(name: String): Option<T> = getArgumentUnsafe(name)
    override fun Fragment.setValue(name: String, value: T): Unit = putAny(getOrCreateArguments(), name, value)
}
fun argumentProperty(nullable: Boolean): ReadWriteProperty<Fragment, Serializable?> = object : AbstractBundleProperty<Fragment, Serializable?>("Fragment") {
    // For a nullable property a missing key reads as a present null; otherwise the empty Option is
    // passed on unchanged.
    override fun Fragment.getValue(name: String): Option<Serializable?> = getArgumentUnsafe<Serializable?>(name).let { if (nullable && !it.isPresent) Option.of(null) else it }
    override fun Fragment.setValue(name: String, value: Serializable?): Unit = getOrCreateArguments().putSerializable(name, value)
}

/**
 * containsKey separates a stored null from an absent key; the cast is unchecked under erasure, so
 * a wrong type only fails where the value is used.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Fragment.getArgumentUnsafe(name: String): Option<T> =
    if (arguments?.containsKey(name) == true) Option.of(arguments?.get(name) as T) else Option.empty()
/**
 * Attaches a new Bundle when none exists, so the write lands in the fragment's own arguments.
 */
private fun Fragment.getOrCreateArguments(): Bundle = arguments ?: Bundle().also { arguments = it }
/**
 * Null is stored as a null Parcelable so the key still exists; Parcelable is tested before
 * Serializable, so a value implementing both is stored as Parcelable; anything else throws
 * IllegalArgumentException.
 */
private fun putAny(bundle: Bundle, name: String, value: Any?) {
    when (value) {
        null -> bundle.putParcelable(name, null as Parcelable?)
        is Parcelable -> bundle.putParcelable(name, value)
        is Serializable -> bundle.putSerializable(name, value)
        else -> throwNotSupportedType(value)
    }
    return Unit
}
private fun throwNotSupportedType(value: Any) {
    throw IllegalArgumentException("value of ${value::class.java} is not supported.")
}

@Suppress("UNCHECKED_CAST")
inline fun <reified T : Serializable?> intentProperty(): ReadWriteProperty<Activity, T> = intentProperty(null is T) as ReadWriteProperty<Activity, T>
fun intentProperty(nullable: Boolean): ReadWriteProperty<Activity, Serializable?> = ActivityIntentProperty(nullable)

/** Creates a property delegate that works like Kotlin's lateinit,
 * but allows to change the value if it's equal to the old one
 * */
fun <T> lateinitSingle(): ReadWriteProperty<Any?, T> {
    // Holds the value in an Option, so a stored null still counts as initialized.
    return object : ReadWriteProperty<Any?, T> {
        private var valueOption: Option<T> = Option.empty()

        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            if (!valueOption.isPresent) error("property ${property.name} has not been initialized")
            return valueOption.getOrThrow()
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            if (!valueOption.isPresent) {
                valueOption = Option.of(value)
            } else if (!valueOption.contains(value)) {
                error(
                    "'${property.name}' is already initialized with different value."
                )
            }
        }
    }
}

//region IO
fun measureTimeAndLog(tag: String, action: () -> Unit) {
    // Uses wall-clock millis and logs at warning level; if action throws, nothing is logged.
    val startTime = System.currentTimeMillis()
    action()
    val time = System.currentTimeMillis() - startTime
    Log.w(tag, "$tag took ${time}ms.")
}

fun logTime(event: String) {
    Log.d("Time", event)
}

/**
 * Returns the action's result; if the action throws, only the "start" line appears in the log.
 */
fun <T> logTime(event: String, action: () -> T): T {
    Log.d("Time", "$event start")
    val startTimeMillis = System.currentTimeMillis()
    val ret = action()
    val took = System.currentTimeMillis() - startTimeMillis
    Log.d("Time", "$event last. took ${took}ms")
    return ret
}
//endregion

var View.isVisibleOrGone: Boolean?
    get() = when (visibility) {
        // INVISIBLE reads as null, making the property tri-state; assigning null leaves visibility
        // untouched.
        View.VISIBLE -> true
        View.GONE -> false
        else -> null
    }
    set(value) {
        when (value) {
            true -> visibility = View.VISIBLE
            false -> visibility = View.GONE
            null -> {}
        }

    }

val View.isVisible: Boolean get() = visibility == View.VISIBLE

var View.isVisibleOrInvisible: Boolean?
    get() = when (visibility) {
        // GONE reads as null here, mirroring isVisibleOrGone.
        View.VISIBLE -> true
        View.INVISIBLE -> false
        else -> null
    }
    set(value) {
        when (value) {
            true -> visibility = View.VISIBLE
            false -> visibility = View.INVISIBLE
            null -> {}
        }
    }

fun TextView.setTextOrGone(text: CharSequence?) {
    // A null or blank text hides the view but leaves its previous text in place.
    if (text.isNullOrBlank()) visibility = View.GONE else {
        this.text = text
        visibility = View.VISIBLE
    }
}
fun TextEditModel.bind(owner: LifecycleOwner, editText: EditText) {

    // Writing only when the texts differ breaks the loop edit, onUpdate, setText, watcher, edit;
    // the cursor is moved to the end after each write.
    fun updateView() {
        if (text.contentEquals(editText.text).not()) {
            editText.setText(text)
            editText.setSelection(text.length)
        }
    }
    // Pushes the current model text into the view before listening, then wires both directions;
    // each call adds another text watcher.
    updateView()
    onUpdate.subscribe(owner) {
        updateView()
    }
    editText.addTextChangedListener(AfterTextChangedWatcher {
        edit(it)
    })
}
fun EditText.setDifferentText(text: String) {
    // Skipping equal text avoids resetting the selection and firing text watchers needlessly.
    if (text.contentEquals(this.text).not()) setText(text)
}
fun LatLng.toGeoLocation(): GeoLocation = GeoLocation(lat, lng)

fun (() -> Any?).toClickListener(): View.OnClickListener = View.OnClickListener { this() }
fun hideKeyboard(fragment: Fragment) {
    // Throws when the fragment is detached; hides the keyboard using the decor view's window
    // token.
    val activity = fragment.activity ?: throw IllegalStateException("fragment is not attached to activity.")
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val view: View = activity.window.decorView
    imm.hideSoftInputFromWindow(view.windowToken, 0);
}

fun View.setSelectableItemBackground() = setBackgroundFromAttribute(this, android.R.attr.selectableItemBackground)
/**
 * Before Lollipop the borderless attribute is unavailable, so the bordered one is used.
 */
fun View.setSelectableItemBackgroundBorderless() = setBackgroundFromAttribute(this, when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> android.R.attr.selectableItemBackgroundBorderless
    else -> android.R.attr.selectableItemBackground
})
private fun setBackgroundFromAttribute(view: View, @AttrRes res: Int) {
    val typedValue = TypedValue()
    // resolveRefs is true, so resourceId holds the final drawable resource, not another attribute
    // reference.
    view.context.theme.resolveAttribute(
            res, typedValue, true)
    view.setBackgroundResource(typedValue.resourceId)
}

/**
 * Checks this fragment first, then each parentFragment in turn; returns null once a fragment with
 * no parent fails the predicate.
 */
tailrec fun Fragment.findInFragmentHierarchy(predicate: (Fragment) -> Boolean): Fragment? {
    if (predicate(this)) return this
    return parentFragment?.findInFragmentHierarchy(predicate)
}

fun ViewAnimator.displayChild(child: View) {
    // Selects by index; a view that is not a direct child yields -1 and throws.
    val childIndex = indexOfChild(child)
    if (childIndex < 0) throw IllegalArgumentException("The view is not a child. view: ${child}, parent: $this")
    displayedChild = childIndex
}
/**
 * Throws IllegalStateException while the fragment is not attached.
 */
val Fragment.nnContext: Context get() = context ?: throw IllegalStateException("context is not available in $this")
val Activity.nnContext: Context get() = this
val Context.nnContext: Context get() = this
/**
 * Uses LiveData setValue, which must run on the main thread, so the action runs there
 * synchronously.
 */
fun <T> MutableLiveData<in Fetch<T>>.uiFetch(action: () -> T) {
    value = Loading()
    value = try {
        Success(action())
    } catch (e: Throwable) {
        newFailureOrThrowUI(e)
    }
}

/**
 * Same sequence as the LiveData variant, delivered through an arbitrary setter.
 */
fun <T> uiFetch(setter: (Fetch<T>) -> Unit, action: () -> T) {
    setter(Loading())
    val success = try {
        Success(action())
    } catch (e: Throwable) {
        newFailureOrThrowUI(e)
    }
    setter(success)
}


/**
 * Builds an array snapshot; later menu changes are not reflected.
 */
inline val Menu.items: Array<MenuItem> get() = Array<MenuItem>(size()) { getItem(it) }
fun Drawable.toBitmap(): Bitmap {
    val drawable: Drawable
    val bitmap: Bitmap
    // A BitmapDrawable yields its existing bitmap; other drawables are drawn into a new ARGB_8888
    // bitmap at their intrinsic size, and drawables reporting -1 for that size make createBitmap
    // throw.
    if (this is BitmapDrawable) {
        bitmap = this.bitmap
    } else {
        drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this
        } else {
            // Before Lollipop the drawable is wrapped and mutated so setBounds affects only this
            // copy.
            DrawableCompat.wrap(this).mutate()
        }
        bitmap = Bitmap.createBitmap(intrinsicWidth,
                intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
    }
    return bitmap;
}

/**
 * FROM_HTML_MODE_LEGACY keeps the parsing behaviour of the older one-argument call.
 */
fun String.toHtmlSpanned(): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
} else {
    Html.fromHtml(this)
}

/**
 * The factory builds a HebrewDateFormatter from the locale converted with toKmp; lookups key the
 * cache by Locale.
 */
private var _contextHebrewDateFormatter = SingleCache<Locale, HebrewDateFormatter> { locale -> HebrewDateFormatter(locale.toKmp()) }

/**
 * Keyed by the current default Locale, so a locale change leads to a formatter built for the new
 * locale.
 */
fun appHebrewDateFormatter(): HebrewDateFormatter = _contextHebrewDateFormatter(Locale.getDefault())
