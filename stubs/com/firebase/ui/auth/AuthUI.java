// Stand-in for com.firebase.ui.auth.AuthUI (FirebaseUI auth, which cannot run without firebase-auth,
// not served here), written from the app's calls in ui/screens/sighIn/SighIn.kt: getInstance(),
// createSignInIntentBuilder() with its setters and build(), signOut(context), delete(context), and
// IdpConfig's EmailBuilder, GoogleBuilder and FacebookBuilder. The sign-in intent names the flow and
// its options; the stand-in's SignInActivity answers it.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {

    /** The action of the intent that build() returns. */
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";
    public static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.extra.PROVIDERS";
    public static final String EXTRA_LOGO = "com.firebase.ui.auth.extra.LOGO";
    public static final String EXTRA_THEME = "com.firebase.ui.auth.extra.THEME";
    public static final String EXTRA_SMART_LOCK = "com.firebase.ui.auth.extra.SMART_LOCK";
    public static final String EXTRA_TOS_URL = "com.firebase.ui.auth.extra.TOS_URL";
    public static final String EXTRA_PRIVACY_URL = "com.firebase.ui.auth.extra.PRIVACY_URL";
    public static final String EXTRA_PICKER_LAYOUT = "com.firebase.ui.auth.extra.PICKER_LAYOUT";

    static final String EMAIL_PROVIDER = "password";
    static final String GOOGLE_PROVIDER = "google.com";
    static final String FACEBOOK_PROVIDER = "facebook.com";

    private static final int NO_LOGO = -1;

    private static final AuthUI INSTANCE = new AuthUI(FirebaseAuth.getInstance());

    private final FirebaseAuth auth;

    private AuthUI(FirebaseAuth auth) {
        this.auth = auth;
    }

    @NonNull
    public static AuthUI getInstance() {
        return INSTANCE;
    }

    @NonNull
    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Signs the current user out; the task is complete at once. */
    @NonNull
    public Task<Void> signOut(@NonNull Context context) {
        // FirebaseUI's signOut also signs out of the Google and Facebook providers and disables
        // Smart Lock auto sign-in, and its task completes later; this stub signs out of
        // FirebaseAuth only.
        auth.signOut();
        return Tasks.forResult(null);
    }

    /** Forgets the current user's account (here: signs it out); fails when nobody is signed in. */
    @NonNull
    public Task<Void> delete(@NonNull Context context) {
        if (auth.getCurrentUser() == null) {
            return Tasks.forException(new IllegalStateException("No currently signed in user."));
        }
        // FirebaseUI's delete removes the Firebase account itself; this stub never does, so the
        // account remains.
        auth.signOut();
        return Tasks.forResult(null);
    }

    /** One sign-in provider offered by the flow. */
    public static final class IdpConfig {
        /**
         * Only the provider id is kept, whereas FirebaseUI's IdpConfig also carries per-provider
         * options set through its builders, such as Google scopes.
         */
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        @NonNull
        public String getProviderId() {
            return providerId;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof IdpConfig && providerId.equals(((IdpConfig) o).providerId);
        }

        @Override
        public int hashCode() {
            return providerId.hashCode();
        }

        public static class Builder {
            private final String providerId;

            protected Builder(@NonNull String providerId) {
                this.providerId = providerId;
            }

            @NonNull
            public IdpConfig build() {
                return new IdpConfig(providerId);
            }
        }

        public static final class EmailBuilder extends Builder {
            public EmailBuilder() {
                super(EMAIL_PROVIDER);
            }
        }

        public static final class GoogleBuilder extends Builder {
            public GoogleBuilder() {
                super(GOOGLE_PROVIDER);
            }
        }

        public static final class FacebookBuilder extends Builder {
            public FacebookBuilder() {
                super(FACEBOOK_PROVIDER);
            }
        }
    }

    /** Collects the options of one sign-in flow and builds the intent that starts it. */
    public final class SignInIntentBuilder {
        private final List<IdpConfig> providers = new ArrayList<>();
        private int logo = NO_LOGO;
        /**
         * This stays 0 unless setTheme is called, whereas FirebaseUI's builder starts from its own
         * default theme.
         */
        private int theme;
        private boolean smartLockEnabled = true;
        @Nullable private String tosUrl;
        @Nullable private String privacyPolicyUrl;
        @Nullable private AuthMethodPickerLayout authMethodPickerLayout;

        private SignInIntentBuilder() {
        }

        /** Each provider may be listed once; an empty list falls back to email when built. */
        @NonNull
        public SignInIntentBuilder setAvailableProviders(@NonNull List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig config : idpConfigs) {
                if (providers.contains(config)) {
                    throw new IllegalArgumentException("Each provider can only be set once. "
                            + config.getProviderId() + " was set twice.");
                }
                providers.add(config);
            }
            return this;
        }

        @NonNull
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            smartLockEnabled = enabled;
            return this;
        }

        @NonNull
        public SignInIntentBuilder setLogo(@DrawableRes int logo) {
            this.logo = logo;
            return this;
        }

        @NonNull
        public SignInIntentBuilder setTheme(@StyleRes int theme) {
            this.theme = theme;
            return this;
        }

        @NonNull
        public SignInIntentBuilder setAuthMethodPickerLayout(@NonNull AuthMethodPickerLayout layout) {
            authMethodPickerLayout = layout;
            return this;
        }

        @NonNull
        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(@NonNull String tosUrl, @NonNull String privacyPolicyUrl) {
            this.tosUrl = tosUrl;
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        /**
         * FirebaseUI's build() returns an explicit intent for its own kickoff activity that
         * carries its flow parameters; this stub returns an implicit ACTION_SIGN_IN intent with
         * separate extras.
         */
        @NonNull
        public Intent build() {
            if (providers.isEmpty()) {
                providers.add(new IdpConfig.EmailBuilder().build());
            }
            ArrayList<String> providerIds = new ArrayList<>();
            for (IdpConfig config : providers) {
                // A custom picker layout needs a button for every provider offered.
                if (authMethodPickerLayout != null && !authMethodPickerLayout.hasButtonFor(config.getProviderId())) {
                    throw new IllegalStateException("No button found for auth provider: " + config.getProviderId());
                }
                providerIds.add(config.getProviderId());
            }
            return new Intent(ACTION_SIGN_IN)
                    .putStringArrayListExtra(EXTRA_PROVIDERS, providerIds)
                    .putExtra(EXTRA_LOGO, logo)
                    .putExtra(EXTRA_THEME, theme)
                    .putExtra(EXTRA_SMART_LOCK, smartLockEnabled)
                    .putExtra(EXTRA_TOS_URL, tosUrl)
                    .putExtra(EXTRA_PRIVACY_URL, privacyPolicyUrl)
                    .putExtra(EXTRA_PICKER_LAYOUT, authMethodPickerLayout);
        }
    }
}
