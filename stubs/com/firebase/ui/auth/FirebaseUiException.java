// Stand-in for com.firebase.ui.auth.FirebaseUiException (FirebaseUI auth, which cannot run without
// firebase-auth, not served here), written from the app's calls: IdpResponse.error.errorCode.
package com.firebase.ui.auth;

import androidx.annotation.NonNull;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    public FirebaseUiException(int code, @NonNull String message) {
        super(message);
        errorCode = code;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
