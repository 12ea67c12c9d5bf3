package il.co.jaldaza.cemeterynavigation.ui.vmtasks.signin

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.AdminAuthService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.Credentials
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.SignInResult
import il.co.jaldaza.cemeterynavigation.services.userKindService.UserPropertiesService
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.inputRetryable
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

class SignInVM: BaseViewModel() {

	private val authService = inject(AdminAuthService)

	private val signInRetryable = inputRetryable<Credentials?, SignInResult?> { credentials ->
		authService.signIn(credentials ?: return@inputRetryable null).also {
			// Only a correct sign-in marks the user as an employee; wrong results and failures
			// leave the user properties unchanged.
			if (it is SignInResult.Correct)
				inject(UserPropertiesService).setUserSignedAsEmployee()
		}
	}.also {
		// Starting with no credentials makes the first state a success with a null result, so no
		// message shows before the first attempt.
		it.refresh(null)
	}

	/** Whether the user typed since the last sign in attempt. */
	private val typedAfterSignIn: Mutable<Boolean> = MutableLiveData(false)

	/** The message to display upon sign in. */
	val signingMessage: LiveData<SigningMessage?> = combine(typedAfterSignIn, signInRetryable.state) { typed, state ->
		when (state) {
			is Loading -> SigningMessage.Signing

			is Failure -> if (typed) null else SigningMessage.Failure(state.error) // Ignore fetch error if typed.

			is Success -> when (state.result) {
				is SignInResult.Correct -> SigningMessage.Finish

				is SignInResult.Wrong -> if(typed) null else SigningMessage.Wrong // Ignore wrong sign if typed.

				// A null result comes from the initial refresh without credentials, meaning no
				// attempt has been made yet.
				null -> null
			}
		}
	}

	/** Notify the view model that the user might have changed the text fields and can retry sign in. */
	fun notifyTyping() {
		// Once set, a wrong or failed result is hidden until the next sign-in attempt, but a
		// correct one still shows.
		typedAfterSignIn.value = true
	}

	/** Attempts to sign in the user with the credentials typed. */
	fun signIn(username: String, password: String) {
		// Refresh first and only then clear the typing flag, so the new attempt's loading state
		// and result are shown rather than hidden as stale.
		signInRetryable.refresh(Credentials(username, password))
		typedAfterSignIn.value = false
	}

	/**
	 * Represents information regarding the current signing status.
	 */
	sealed class SigningMessage {

		/** Meaning the entered credentials aren't correct. */
		object Wrong: SigningMessage()

		/** Meaning the entered credentials are correct. */
		object Finish: SigningMessage()

		/** Meaning the credential validity aren't known as yet. */
		object Signing: SigningMessage()

		/** Meaning the credential validity aren't known due to an error. */
		data class Failure (val error: Throwable): SigningMessage()
	}
}
