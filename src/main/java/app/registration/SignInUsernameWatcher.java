/*
 * Validates the sign-in username while the user types. Input that contains @ is treated as an
 * email and anything else as a phone number. The trimmed text is checked with Utils.isValidEmail
 * or Utils.isValidPhone, and the outcome is written to the fragment's username layout on each
 * edit.
 */
package app.registration;

import android.text.Editable;
import android.text.TextWatcher;

import util2.Utils;
import vn.jalvania.sdk.auth.R;

final public class SignInUsernameWatcher implements TextWatcher {

    public final SignInWithAccountFragment signInFragment;

    public SignInUsernameWatcher(SignInWithAccountFragment sFragment) {
        this.signInFragment = sFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String input = s.toString().trim();

        // Check empty first
        if (input.isEmpty()) {
            // Blank input shows the invalid-username message here, not an empty-field one.
            signInFragment.binding.userNameLayout.setError(signInFragment.getContext().getString(R.string.error_username_invalid));
            return;
        }

        // Any @ selects the email rule, so "abc@" is judged as an email and "0912" as a phone
        // number.
        if (input.contains("@")) {
            if (!Utils.isValidEmail(input)) {
                signInFragment.binding.userNameLayout.setError(signInFragment.getContext().getString(R.string.error_email_invalid));
            } else {
                signInFragment.binding.userNameLayout.setError(null);
                // Disabling the error area after clearing it stops the layout from reserving space
                // for an error.
                signInFragment.binding.userNameLayout.setErrorEnabled(false);
            }
        } else {
            if (!Utils.isValidPhone(input)) {
                signInFragment.binding.userNameLayout.setError(signInFragment.getContext().getString(R.string.error_phone_invalid));
            } else {
                signInFragment.binding.userNameLayout.setError(null);
                signInFragment.binding.userNameLayout.setErrorEnabled(false);
            }
        }
    }

}
