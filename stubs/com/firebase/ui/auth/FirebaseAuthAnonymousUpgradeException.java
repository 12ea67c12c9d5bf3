// Stand-in for com.firebase.ui.auth.FirebaseAuthAnonymousUpgradeException (FirebaseUI auth, which
// cannot run without firebase-auth, not served here), written from the app's one use: a catch clause
// in ui/screens/sighIn/SighIn.kt. Nothing here throws it: no anonymous user is ever upgraded.
package com.firebase.ui.auth;

/**
 * Carries no IdpResponse, unlike FirebaseUI's, whose getResponse gives the response of the failed
 * upgrade.
 */
public class FirebaseAuthAnonymousUpgradeException extends Exception {
}
