/*
 * Drives the sign-in screen. updateUser refreshes a manually retryable action, which calls
 * SignInService.initUser and then sets shouldCloseScreen to true. Any throwable from either step
 * is published through updateState as a Failure. That state starts as Loading.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.signIn

import il.co.jaldaza.cemeterynavigation.data.user
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.signIn.SignInService
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.manualRetryable
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading

class SighInViewModel : BaseViewModel() {

    private val repo = inject(DataRepo)
    private val signInService = inject(SignInService)

    private val userLive: LiveData<user?> = signInService.userLive

    /**
     * Exposed read-only as updateState. Inside this class it is written only with Failure values.
     */
    private val _state: Mutable<Fetch<*>> = MutableLiveData(Loading())
    val updateState: LiveData<Fetch<*>> = _state

    private val _shouldCloseScreen: Mutable<Boolean> = MutableLiveData(false)
    val shouldCloseScreen: LiveData<Boolean> = _shouldCloseScreen

    fun updateUser() {
        updateUserRetryable.refresh()
    }

    private val updateUserRetryable: Refreshable<Unit> = manualRetryable {
        try {
            signInService.initUser()
        } catch (e: Throwable) {
            _state.value = Failure(e)
            // The early return keeps shouldCloseScreen false when initUser throws, so only a
            // successful initUser can close the screen.
            return@manualRetryable
        }

        try {
            _shouldCloseScreen.value = true
        } catch (e: Throwable) {
            _state.value = Failure(e)
        }
    }
}
