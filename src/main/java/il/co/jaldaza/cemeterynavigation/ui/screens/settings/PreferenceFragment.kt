/*
 * Builds a debug settings screen: a build-info text, two enum pickers and four checkboxes bound to
 * the view model's mutables, plus a restart button. The binding helpers push each mutable's value
 * into its view through a lifecycle-scoped observer and write the user's choices back. A
 * log-sending helper copies a log file into the external cache in a coroutine and hands it to an
 * email chooser, posting toasts on the main thread.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.settings

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import il.co.jaldaza.cemeterynavigation.BuildConfig
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.ui.CloseFragment
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.fetch.Try
import il.co.jaldaza.mobile.utils.fetch.newFailureOrThrowUI
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The toolbar's navigation icon closes the screen, and all bindings are made in onViewCreated,
 * once the view exists.
 */
class PreferenceFragment2 : CloseFragment() {
    private val vm by lazyViewModel(PreferenceVM::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_preference_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CenteredToolbar>(R.id.prefMain_toolbar).run {
            setNavigationOnClickListener { close() }
        }
        // Shows four build constants, one per line as name=value, read from each property
        // reference's name and current value.
        requireView().findViewById<TextView>(R.id.prefMain_debugText)
            .text = listOf(
                BuildConfig::VERSION_CODE,
                BuildConfig::VERSION_NAME,
                BuildConfig::DEBUG,
                BuildConfig::REVIEW,
            ).joinToString("\n") { "${it.name}=${it.get()}" }

        // One mutable serves as both source and sink, so a dialog pick is written back and its
        // observer then refreshes the value text.
        val locationSource = vm.prefs.locationSource
        bindEnumOutIn(this,
            requireView().findViewById<TextView>(R.id.prefMain_locationSource_label),
            requireView().findViewById<TextView>(R.id.prefMain_locationSource_value),
            DebugPreferences.LocationSource::class.java,
            locationSource,
            locationSource,
        )
        val alwaysIntroduceSlide = vm.alwaysIntroduceSlide
        bindEnumOutIn(this,
            requireView().findViewById<TextView>(R.id.prefMain_alwaysIntroduceSlide_label),
            requireView().findViewById<TextView>(R.id.prefMain_alwaysIntroduceSlide_value),
            DebugPreferences.Slides::class.java,
            alwaysIntroduceSlide,
            alwaysIntroduceSlide,
        )
        // demoModeVisible shows or hides each checkbox, and when it is false, bind returns before
        // wiring, so the box neither reflects nor changes its mutable.
        vm       .demoMode                      .bind(this, requireView().findViewById<CheckBox>(R.id.prefMain_demoMode),             vm.demoModeVisible)
        vm       .mapDebug                      .bind(this, requireView().findViewById<CheckBox>(R.id.prefMain_mapDebug),             vm.demoModeVisible)
        vm       .avoidPseudoPosition           .bind(this, requireView().findViewById<CheckBox>(R.id.prefMain_avoidPseudoPosition),  vm.demoModeVisible)
        vm       .reportNavigationLogs          .bind(this, requireView().findViewById<CheckBox>(R.id.prefMain_reportNavigationLogs), vm.demoModeVisible)

        requireView().findViewById<Button>(R.id.prefMain_restart)
            .setOnClickListener {
                vm.restart()
            }
    }
}

/**
 * Integer division truncates to the largest unit with a nonzero count: 1,572,864 gives 1 mb, 2047
 * gives 1 kb and 0 gives 0 bytes.
 */
private fun getSizeStringOfBytes(bytes: Long): String {
    val mb = bytes / 1024 / 1024
    if (mb > 0) return "$mb mb"
    val kb = bytes / 1024
    if (kb > 0) return "$kb kb"
    return "$bytes bytes"
}

/**
 * Visibility is applied first, even when the view then stays unbound.
 */
internal fun Mutable<Boolean>.bind(owner: LifecycleOwner, compoundButton: CompoundButton,
         visibleOrGone: Boolean? = null) {
    compoundButton.isVisibleOrGone = visibleOrGone
    if (visibleOrGone == false) return
    // Setting isChecked here fires the listener below only when the state changes, and the
    // listener then writes back the value just received.
    observe(owner) { compoundButton.isChecked = it }
    compoundButton.setOnCheckedChangeListener { _, isChecked -> this.value = isChecked }
}

/**
 * Both wrappers pass one mutable as source and sink and take the enum class from the reified type.
 */
private inline fun <reified E : Enum<E>> bindEnumNullable(mutable: Mutable<E?>, owner: LifecycleOwner, label: TextView, value: TextView) {
    bindEnumOutIn(owner, label, value, E::class.java, mutable, mutable)
}

private inline fun <reified E : Enum<E>> bindEnum(mutable: Mutable<E>, owner: LifecycleOwner, label: TextView, value: TextView) {
    bindEnumOutIn(owner, label, value, E::class.java, mutable, mutable)
}

// Shows the enum's class name as label, the current constant as value, and lets the user pick a constant from a dialog.
internal fun <E : Enum<*>> bindEnumOutIn(owner: LifecycleOwner, label: TextView, value: TextView, clazz: Class<E>, outMutable: Mutable<out E?>, inMutable: Mutable<in E>) {
    val clazzName = clazz.simpleName
    val enumConstants = clazz.enumConstants!!

    label.text = clazzName
    // Holds the last observed constant so the dialog can pre-check it.
    var selected: E? = null
    outMutable.observe(owner) {
        selected = it
        value.text = it?.name
    }

    val context = value.context
    // Each click builds a new dialog whose checked index is the selected constant's ordinal, or -1
    // for none. Ordinals match list positions because enumConstants keeps declaration order.
    value.setOnClickListener {
        AlertDialog.Builder(context)
                .setTitle("Choose $clazzName")
                .setSingleChoiceItems(
                        enumConstants.map { e -> e.name }.toTypedArray(),
                        selected?.ordinal ?: -1,
                        { dialogInterface, item ->
                            dialogInterface.dismiss()
                            // The dialog is dismissed before the pick is stored, so tapping the
                            // third row stores the constant with ordinal 2.
                            inMutable.value = enumConstants[item]
                        }
                )
                .show()
    }
}

/**
 * launch is given no dispatcher, so the work runs on the default dispatcher in GlobalScope, and
 * makeToast switches to Main for each toast.
 */
private fun sendLog(context: Context, logSending: LogSending) {
    suspend fun makeToast(msg: String) = withContext(Dispatchers.Main) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    GlobalScope.launch {
        val result: Try<Unit> = try {
            val f = File(logSending.file)
            // A missing log only shows a toast and ends the coroutine, skipping the failure path.
            if (!f.exists()) return@launch makeToast("אין עדיין לוג")
            // The copy keeps the source name inside the external cache directory and overwrites
            // any earlier copy, and the shared Uri points at that copy.
            val fn = File(context.externalCacheDir, f.name)
            f.copyTo(fn, overwrite = true)
            val path = Uri.fromFile(fn)
            context.sendEmail(path, logSending.version)
            Success(Unit)
        } catch (e: Throwable) {
            // Any throwable from the copy or the chooser launch goes to newFailureOrThrowUI, and
            // only a resulting Failure produces the error toast.
            newFailureOrThrowUI(e)
        }
        if (result is Failure) {
            makeToast("לא מצליח לשלוח לוג: ${result.error}")
        }
    }
}

/**
 * Addresses a send intent to one fixed recipient, attaches the file Uri and appends the log
 * version to the body, then lets the user choose the app.
 */
private fun Context.sendEmail(path: Uri, version: Int) {
    val email = Intent(Intent.ACTION_SEND)
    email.type = "vnd.android.cursor.dir/email"
    val to = "support@company.example"
    email.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
    email.putExtra(Intent.EXTRA_STREAM, path)
    email.putExtra(Intent.EXTRA_SUBJECT, "לוג ניווט")
    email.putExtra(Intent.EXTRA_TEXT, "לוג ניווט מצורף כקובץ." + " " + "גרסת לוג ${version}")
    startActivity(Intent.createChooser(email, "Send email..."))
}
