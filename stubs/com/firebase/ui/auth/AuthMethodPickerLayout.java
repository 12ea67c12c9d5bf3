// Stand-in for com.firebase.ui.auth.AuthMethodPickerLayout (FirebaseUI auth, which cannot run without
// firebase-auth, not served here), written from the app's calls in ui/screens/sighIn/SighIn.kt:
// Builder(layout), setGoogleButtonId, setFacebookButtonId, setEmailButtonId, build(). The stand-in's
// sign-in screen (SignInActivity) shows the layout and wires its buttons.
package com.firebase.ui.auth;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A custom layout for the provider picker: the main layout and the button id of each provider. */
public final class AuthMethodPickerLayout implements Serializable {
    /**
     * FirebaseUI's AuthMethodPickerLayout is Parcelable; this stub is Serializable instead, so it
     * goes into the intent as a Serializable extra.
     */
    private final int mainLayout;
    private final Map<String, Integer> providerButtonIds;

    private AuthMethodPickerLayout(int mainLayout, Map<String, Integer> providerButtonIds) {
        this.mainLayout = mainLayout;
        this.providerButtonIds = Collections.unmodifiableMap(providerButtonIds);
    }

    /** Whether the layout has a button for the given provider. */
    boolean hasButtonFor(@NonNull String providerId) {
        return providerButtonIds.containsKey(providerId);
    }

    int getMainLayout() {
        return mainLayout;
    }

    int getButtonId(@NonNull String providerId) {
        return providerButtonIds.get(providerId);
    }

    /**
     * FirebaseUI's Builder also has setters for other providers, such as phone and anonymous
     * sign-in; this stub accepts only these three.
     */
    public static final class Builder {
        private final int mainLayout;
        private final Map<String, Integer> providerButtonIds = new HashMap<>();

        public Builder(@LayoutRes int mainLayout) {
            this.mainLayout = mainLayout;
        }

        @NonNull
        public Builder setGoogleButtonId(@IdRes int googleButton) {
            providerButtonIds.put(AuthUI.GOOGLE_PROVIDER, googleButton);
            return this;
        }

        @NonNull
        public Builder setFacebookButtonId(@IdRes int facebookButton) {
            providerButtonIds.put(AuthUI.FACEBOOK_PROVIDER, facebookButton);
            return this;
        }

        @NonNull
        public Builder setEmailButtonId(@IdRes int emailButton) {
            providerButtonIds.put(AuthUI.EMAIL_PROVIDER, emailButton);
            return this;
        }

        @NonNull
        public AuthMethodPickerLayout build() {
            if (providerButtonIds.isEmpty()) {
                throw new IllegalArgumentException("Must configure at least one button.");
            }
            return new AuthMethodPickerLayout(mainLayout, new HashMap<>(providerButtonIds));
        }
    }
}
