// Stand-in for FirebaseUI auth's sign-in screen (FirebaseUI cannot run without firebase-auth, not
// served here). It answers AuthUI.ACTION_SIGN_IN (declared in the app's manifest, as the library's
// own manifest would declare its activity) and shows the picker layout that the app hands over
// through AuthMethodPickerLayout. A provider's button signs a local user in through the FirebaseAuth
// stand-in and finishes with RESULT_OK and an IdpResponse: e-mail asks for the address in one field
// and signs that address in; Google and Facebook sign in a local user of that provider. No
// passwords, accounts or server. Back finishes with RESULT_CANCELED and no response.
package com.firebase.ui.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;

public class SignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(AuthUI.EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        AuthMethodPickerLayout layout = (AuthMethodPickerLayout) getIntent().getSerializableExtra(AuthUI.EXTRA_PICKER_LAYOUT);
        setContentView(layout.getMainLayout());
        ArrayList<String> providers = getIntent().getStringArrayListExtra(AuthUI.EXTRA_PROVIDERS);
        for (String provider : providers) {
            findViewById(layout.getButtonId(provider)).setOnClickListener(v -> {
                switch (provider) {
                    case AuthUI.EMAIL_PROVIDER: askEmail(); break;
                    case AuthUI.GOOGLE_PROVIDER: signIn(provider, null, "Google user"); break;
                    // Every provider other than e-mail and Google lands here, so any other
                    // provider signs in a Facebook user.
                    default: signIn(provider, null, "Facebook user"); break;
                }
            });
        }
    }

    private void askEmail() {
        EditText field = new EditText(this);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        field.setHint("Email");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Sign in with email")
                .setView(field)
                .setPositiveButton("Sign in", null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String email = field.getText().toString().trim();
            if (email.isEmpty()) {
                field.setError("Enter your email address");
                return;
            }
            dialog.dismiss();
            // Signs in with the address alone, whereas FirebaseUI then asks for a password or
            // sends a sign-in link.
            signIn(AuthUI.EMAIL_PROVIDER, email, email.split("@")[0]);
        });
    }

    private void signIn(String provider, @Nullable String email, String name) {
        String uid = provider + ":" + (email != null ? email : "local");
        // Set on the device with no credential or server check, unlike FirebaseUI, which signs in
        // through Firebase Authentication.
        FirebaseAuth.getInstance().updateCurrentUser(new LocalUser(uid, email, name));
        // This response carries no provider, e-mail or token, unlike FirebaseUI's, which reports
        // them.
        setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_IDP_RESPONSE, new IdpResponse(null)));
        finish();
    }

    /** A user known only on this device. */
    private static final class LocalUser extends FirebaseUser {
        private final String uid;
        @Nullable private final String email;
        private final String name;

        LocalUser(String uid, @Nullable String email, String name) {
            this.uid = uid;
            this.email = email;
            this.name = name;
        }

        @NonNull
        @Override
        public String getUid() {
            return uid;
        }

        @Nullable
        @Override
        public String getEmail() {
            return email;
        }

        @Nullable
        @Override
        public Uri getPhotoUrl() {
            return null;
        }

        @Nullable
        @Override
        public String getDisplayName() {
            return name;
        }
    }
}
