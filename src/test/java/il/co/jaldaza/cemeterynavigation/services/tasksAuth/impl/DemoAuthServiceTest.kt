/*
 * Checks the demo admin sign-in. The first sign-in for a user registers that password and signs in
 * with the fixed token "demotoken". A later sign-in with a different password answers Wrong, signs
 * out and drops the token, and refreshing without a token throws.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksAuth.impl

import il.co.jaldaza.cemeterynavigation.services.demoServices
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.AdminAuthService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.BadTokenException
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.Credentials
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.ProfileDetails
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.SignInResult
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.SigningStatus
import il.co.jaldaza.kmp.reactive.onMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Sign-in in demo mode: the first sign-in registers the password, a wrong one signs out.
 */
@RunWith(RobolectricTestRunner::class)
class DemoAuthServiceTest {
    /**
     * Each test instance injects from its own demoServices() locator.
     */
    private val auth = demoServices().inject(AdminAuthService)

    @Test
    fun aWrongPasswordAfterRegistrationSignsOut() = onMain {
        val profile = ProfileDetails("dana", "dana", "dana")

        // This first sign-in registers "1234".
        assertEquals(SignInResult.Correct(profile), auth.signIn(Credentials("dana", "1234")))
        assertEquals(SigningStatus.Signed(profile), auth.signingStatus.currentValue())
        assertEquals("demotoken", auth.currentToken())

        // A password other than the registered one is rejected and also ends the signed-in state.
        assertEquals(SignInResult.Wrong(), auth.signIn(Credentials("dana", "4321")))
        assertEquals(SigningStatus.NotSigned(), auth.signingStatus.currentValue())
        assertNull(auth.currentToken())
    }

    @Test
    fun refreshingTheTokenFails() = onMain {
        // No sign-in has happened in this test, so there is no token to refresh. fail catches the
        // case where no exception is thrown.
        try {
            auth.refreshToken()
            fail("no exception")
        } catch (e: BadTokenException) {
            assertEquals("No current token.", e.message)
        }
    }
}
