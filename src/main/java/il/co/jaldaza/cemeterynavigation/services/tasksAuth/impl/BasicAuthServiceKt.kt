/*
 * Maps the server's sign-in result to the public SignInResult, dropping the token so only profile
 * details leave this layer.
 */
@file:JvmName("BasicAuthServiceKt")

package il.co.jaldaza.cemeterynavigation.services.tasksAuth.impl

import il.co.jaldaza.cemeterynavigation.services.tasksAuth.SignInResult

internal fun ServerSignInResult.toSignInResult() = when (this) {
    is ServerSignInResult.Correct -> SignInResult.Correct(profileDetails)
    is ServerSignInResult.Wrong -> SignInResult.Wrong()
}
