/*
 * Shows a splash GIF that plays once while the view model runs its initialization fetch, and
 * derives the screen state from the fetch status and an animation-finished flag to toggle the
 * progress bar and error view. A coroutine started in onStart and cancelled in onStop waits for
 * the animation to end and for the fetch to reach Success. It then routes onward by the launching
 * intent's data (employee feature link, share link, or first main screen) and finishes. Opening
 * messages from the view model appear as dialogs whose chosen action may open a URI, finish the
 * activity, or continue.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.OpeningMessage
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.ui.Application
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.observeDialog
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.awaitValue
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.typedValue
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

import kotlinx.android.synthetic.main.fragment_splash_screen.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import pl.droidsonroids.gif.GifDrawable

class SplashActivity : AppCompatActivity() {

    /**
     * Screen states built in setupViews; Logo hides both the progress bar and the error view.
     */
    sealed class SplashState {
        object Logo : SplashState()
        object Loading : SplashState()
        class Failure(val error: Throwable) : SplashState()
    }

    private var jobToStop: Job? = null
    /**
     * Becomes true when the GIF completes its single loop, or at once if the drawable cannot be
     * used as a GIF, so the redirect never waits on an animation that will not run.
     */
    private val animationEnd = MutableLiveData(false)
    private val vm by lazyViewModel(SplashVM::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_splash_screen)
        setupViews()
    }

    private fun setupViews() {
        // Animation status wins: while the GIF plays the state stays Logo even if the fetch is
        // already loading or failed, so the spinner or error only appears after the logo.
        val state = combine(vm.initLive, animationEnd) { initFetch, animationEnd ->
            when {
                !animationEnd -> SplashState.Logo
                initFetch is Loading -> SplashState.Loading
                initFetch is Success -> SplashState.Logo
                initFetch is Failure -> SplashState.Failure(initFetch.error)
                else -> Unit
            }
        }

        state.observe(this) {
            splashFetchView.isVisibleOrGone = it is SplashState.Failure
            splashProgressBar.isVisibleOrGone = it is SplashState.Loading

            if (it is SplashState.Failure) {
                splashFetchView.showError(it.error)
                // The retry listener is set again on each Failure emission and asks the view model
                // to fetch again.
                splashFetchView.setOnErrorButtonClick { vm.retry() }
            }
        }

        // Setting the resource and casting are wrapped so that a failed cast is reported instead
        // of crashing.
        runCatching {
            splashImageView.setImageResource(R.drawable.gif_splash)
            splashImageView.drawable as GifDrawable
        }.let { gifRes ->
            gifRes.exceptionOrNull()?.let { inject(Reports).logError(it) }
            gifRes.getOrNull()
        }.also { gifDrawable ->
            gifDrawable?.run {
                // One loop only, so the animation listener fires and the splash can move on.
                loopCount = 1
                addAnimationListener { animationEnd.typedValue = true }
            } ?: run {
                inject(Reports).logError(Exception("Cannot convert drawable of splashImageView to GifDrawable. splashViewImage: $splashImageView, drawable: ${splashImageView.drawable}"))
                animationEnd.typedValue = true
            }
        }

        vm.openMessageInteraction.observeDialog(this) { req ->
            createOpeningDialog(req.parameter) {
                handleOpeningMessageAction(it)
                req.respond(Unit)
            }
        }
    }

    /**
     * Open launches ACTION_VIEW on the message URI and closes the splash, Finish just closes it,
     * and Continue changes nothing, so the pending redirect can still happen.
     */
    private fun handleOpeningMessageAction(action: OpeningMessage.Action) = when (action) {
        is OpeningMessage.Action.Open -> {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.uri)))
            finish()
        }
        OpeningMessage.Action.Finish -> {
            finish()
        }
        OpeningMessage.Action.Continue -> {
        }
    }

    override fun onStart() {
        super.onStart()
        // Redirect only after the splash animation ends and initialization succeeds
        jobToStop = GlobalScope.launch(Dispatchers.Main) {
            animationEnd.awaitValue { it }
            delay(100)
            // Suspends until the fetch is Success; after a Failure it keeps waiting until a retry
            // succeeds.
            vm.initLive.awaitValue {
                it is Success
            }

            redirect()
        }
    }

    override fun onStop() {
        jobToStop?.cancel()
        super.onStop()
    }

    private fun redirect() {
        // A path starting with /applink/enable-feature-employees opens the employee feature; any
        // other URI is passed whole as a string to openShare.
        if (intent.data != null) {
            when {
                intent.data!!.path.orEmpty().startsWith("/applink/enable-feature-employees") -> {
                    enableFeatureEmployees()
                }

                else -> {
                    Application.instance.routingViewModel.openShare(intent.dataString!!)
                }
            }
        } else {
            Application.instance.routingViewModel.openFirstMain()
        }

        // The splash finishes after every branch, so it is removed from the back stack.
        finish()
    }

    private fun enableFeatureEmployees() {
        // Uses openRouting directly, unlike the other branches, which go through the application's
        // routing view model.
        openRouting(MainRouting(null, true))
    }

}
