/*
 * Shows a splash screen that plays a GIF once and then, after the view model's initialization
 * succeeds, opens the main screen and closes itself. The shown state combines the initialization
 * fetch with an animation-ended flag. Until the GIF finishes, only the logo shows; after that, a
 * progress bar appears while loading, or an error view with retry appears on failure. A coroutine
 * started in onStart and cancelled in onStop waits for both conditions before it redirects.
 * Opening messages from the view model appear as dialogs built by createOpeningDialog, and the
 * chosen action may open a URI or close the splash.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities.single

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.OpeningMessage
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.services.routing.RoutingSerializer
import il.co.jaldaza.cemeterynavigation.ui.Application
import il.co.jaldaza.cemeterynavigation.ui.ParamFragment
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.observeDialog
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.toHtmlSpanned
import il.co.jaldaza.cemeterynavigation.ui.activities.SplashVM
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.awaitValue
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.typedValue
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class SplashFragment : ParamFragment<SplashFragment.Param>(Param.serializer(), R.layout.fragment_splash_screen) {
	private sealed class SplashState {
		object Logo : SplashState()
		object Loading : SplashState()
		class Failure(val error: Throwable) : SplashState()
	}

	@Serializable
	data class Param(val redirect: @Serializable(RoutingSerializer::class) Routing)

	private val vm: SplashVM by lazyViewModel(SplashVM::class.java)
	private var jobToStop: Job? = null
	/**
	 * Starts false; the GIF's animation listener sets it true, or the fallback path does when the
	 * GIF can't be obtained.
	 */
	private val animationEnd: Mutable<Boolean> = MutableLiveData(false)

	override fun setupViews() {
		// The animation flag gates everything, so no spinner or error appears mid-GIF; Success
		// maps back to Logo, leaving the logo up until the redirect closes the fragment.
		val data = combine(vm.initLive, animationEnd) { fetch, animationEnd ->
			if (!animationEnd) {
				SplashState.Logo
			} else {
				when (fetch) {
					is Loading -> SplashState.Loading
					is Success -> SplashState.Logo
					is Failure -> SplashState.Failure(fetch.error)
				}
			}
		}

		data.observe(viewLifecycleOwner) { state ->
			val isFailure = state is SplashState.Failure
			requireView().findViewById<FetchView>(R.id.splashFetchView).isVisibleOrGone = isFailure
			requireView().findViewById<ProgressBar>(R.id.splashProgressBar).isVisibleOrGone = state is SplashState.Loading
			if (state is SplashState.Failure) {
				requireView().findViewById<FetchView>(R.id.splashFetchView).showError(state.error)
				requireView().findViewById<FetchView>(R.id.splashFetchView).setOnErrorButtonClick { vm.retry() }
			}
		}

		// If setting the resource or casting to GifDrawable throws, the error is reported and null
		// is returned, sending control to the else branch.
		var drawable = runCatching {
			requireView().findViewById<GifImageView>(R.id.splashImageView).setImageResource(R.drawable.gif_splash)

			requireView().findViewById<GifImageView>(R.id.splashImageView).drawable as GifDrawable
		}.getOrElse {
			inject(Reports).logError(it)
			null
		}

		if (drawable != null) {
			// A loop count of 1 makes the GIF play a single time, so the listener fires once after
			// that run.
			drawable.loopCount = 1
			drawable.addAnimationListener { animationEnd.typedValue = true }
		} else {
			inject(Reports).logError(Exception(
					"Cannot convert drawable of splashImageView to GifDrawable. " +
							"splashViewImage: ${requireView().findViewById<GifImageView>(R.id.splashImageView)}" +
							", drawable: ${requireView().findViewById<GifImageView>(R.id.splashImageView).drawable}"))
			// Without this, animationEnd would stay false, leaving the screen on the logo and the
			// onStart coroutine waiting forever.
			animationEnd.typedValue = true
		}

		// The dialog's action is handled before the interaction is answered with Unit.
		vm.openMessageInteraction.observeDialog(this) { interaction ->
			createOpeningDialog(nnContext, interaction.parameter) { handleOpeningMessageAction(it); interaction.respond(Unit) }
		}
	}

	private fun handleOpeningMessageAction(action: OpeningMessage.Action) {
		when (action) {
			is OpeningMessage.Action.Open -> {
				// Open views the URI in another activity and then closes the splash; Continue only
				// lets the dialog dismiss; Finish closes without opening anything.
				startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.uri)))
				close()
			}
			OpeningMessage.Action.Continue -> Unit
			OpeningMessage.Action.Finish -> close()
		}
	}

	override fun onStart() {
		super.onStart()

		// Redirect once the splash animation has ended and initialization has succeeded
		jobToStop = GlobalScope.launch(Dispatchers.Main) {
			animationEnd.awaitValue { it == true }
			delay(100L)
			vm.initLive.awaitValue { it is Success }
			redirect()
		}
	}

	override fun onStop() {
		jobToStop?.cancel()

		super.onStop()
	}

	private fun redirect() {
		Application.instance.routingViewModel.openFirstMain()
		close()
	}

	companion object {
		fun create(redirect: Routing) = SplashFragment().apply { setParam(Param(redirect)) }
	}
}

/**
 * Any text with a tag-like span such as "<b>" is rendered as HTML; other messages are shown
 * verbatim.
 */
private val patternForIdentifyingHtml = Regex("<.+>")

fun createOpeningDialog(
        context: Context,
        req: OpeningMessage,
        onClick: (OpeningMessage.Action) -> Unit
): AlertDialog {
    // A button with a null action gets a null listener, so pressing it only dismisses the dialog
    // without calling onClick.
    fun getClickListener(button: OpeningMessage.Button) = when (button.action) {
        null -> null
        else -> DialogInterface.OnClickListener { _, _ -> onClick(button.action) }
    }

    return AlertDialog.Builder(context).apply {
        req.title?.let { setTitle(it) }
        req.message?.let {
            setMessage(if (patternForIdentifyingHtml.containsMatchIn(it)) it.toHtmlSpanned() else it)
        }
        req.positiveButton?.let { setPositiveButton(it.label, getClickListener(it)) }
        req.negativeButton?.let { setNegativeButton(it.label, getClickListener(it)) }
        req.neutralButton?.let { setNeutralButton(it.label, getClickListener(it)) }
        // Not cancelable, so back or an outside tap can't dismiss it; only a button press closes
        // the dialog.
        setCancelable(false)
    }.create()
}
