/*
 * Turns the auth service's signing status into the signed user's display name, and from that name
 * decides whether the sign action offers sign in or sign out. Both values are mapped from
 * signingStatus, so any change to it updates them. Signing in only opens the sign-in screen, while
 * signing out is handed to the auth service.
 */
package il.co.jaldaza.cemeterynavigation.ui.vmtasks.signingStatus

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.AdminAuthService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.Credentials
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.SigningStatus
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.SignInRouting
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map

class SigningStatusVM : BaseViewModel() {

    private val authService = inject(AdminAuthService)
    private val screensService = inject(ScreensService)

    /**
     * Any status other than Signed maps to null. So does a Signed status whose profile details or
     * display name is null.
     */
    val signedUserName: LiveData<String?> =
        authService.signingStatus.map { value -> (value as? SigningStatus.Signed)?.profileDetails?.displayName }


    /** Represents the type of the sign action: sign in or sign out. */
    val signingActionType: LiveData<SigningActionType> = signedUserName.map {
        when (it) {
            // A null name gives SignIn, even when the status is Signed but has no display name.
            null -> SigningActionType.SignIn
            else -> SigningActionType.SignOut
        }
    }

    fun signIn() {
        screensService.openRouting(SignInRouting())
    }

    fun signOut() {
        authService.signOut()
    }

    private var _credentials: Credentials? = null

    enum class SigningActionType {

        /** Indicates the sign action is signing in. */
        SignIn,

        /** Indicates the sign action is signing out. */
        SignOut,
    }
}
