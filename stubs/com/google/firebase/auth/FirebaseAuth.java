// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, which no registry serves here),
// written from the app's calls (getInstance().currentUser) and from the FirebaseUI stand-in's
// (signOut). It signs nobody in by itself: the current user stays null until updateCurrentUser sets one.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Held in memory only, so it is null again after a restart, whereas Firebase Authentication
     * keeps the signed-in user across restarts.
     */
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when nobody is signed in. */
    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Makes the given user the signed-in one. */
    @NonNull
    public Task<Void> updateCurrentUser(@NonNull FirebaseUser user) {
        if (user == null) throw new IllegalArgumentException("user cannot be null");
        currentUser = user;
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
    }
}
