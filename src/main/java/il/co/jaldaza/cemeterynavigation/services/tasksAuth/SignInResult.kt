/*
 * Correct carries the signed-in profile.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksAuth

sealed class SignInResult {
        data class Correct(val profileDetails: ProfileDetails) : SignInResult()
        /**
         * A data class needs a constructor property, hence the defaulted Unit.
         */
        data class Wrong(val unit: Unit = Unit) : SignInResult()
}
