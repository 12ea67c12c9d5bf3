// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, which no registry serves here),
// written from the app's calls: uid, email, photoUrl and displayName of FirebaseAuth's current user.
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class FirebaseUser {

    @NonNull
    public abstract String getUid();

    @Nullable
    public abstract String getEmail();

    @Nullable
    public abstract Uri getPhotoUrl();

    @Nullable
    public abstract String getDisplayName();
}
