// Stand-in for com.firebase.ui.auth.IdpResponse (FirebaseUI auth, which cannot run without
// firebase-auth, not served here), written from the app's calls in ui/screens/sighIn/SighIn.kt:
// IdpResponse.fromResultIntent(data)?.error?.errorCode. A result intent without a response (a
// cancelled flow) gives null; SignInActivity puts one without an error in a successful sign-in.
package com.firebase.ui.auth;

import android.content.Intent;

import androidx.annotation.Nullable;

import java.io.Serializable;

public final class IdpResponse implements Serializable {
    static final String EXTRA_IDP_RESPONSE = "extra_idp_response";

    @Nullable private final FirebaseUiException error;

    IdpResponse(@Nullable FirebaseUiException error) {
        this.error = error;
    }

    /** The response a sign-in flow put in its result intent, or null when it put none. */
    @Nullable
    public static IdpResponse fromResultIntent(@Nullable Intent resultIntent) {
        if (resultIntent == null) return null;
        // Read as a Serializable extra here, while FirebaseUI's IdpResponse is Parcelable and read
        // as a Parcelable extra.
        return (IdpResponse) resultIntent.getSerializableExtra(EXTRA_IDP_RESPONSE);
    }

    /** Why the flow failed, or null when it did not. */
    @Nullable
    public FirebaseUiException getError() {
        return error;
    }
}
