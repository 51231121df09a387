/*
 * Validates the sign-in password field while the user types and writes the result into the
 * fragment's password layout. Only afterTextChanged does any work. The text is trimmed first;
 * blank input shows the empty-password error, and input longer than 150 characters shows the
 * weak-password error.
 */
package app.registration;

import android.text.Editable;
import android.text.TextWatcher;

import vn.jalvania.sdk.auth.R;

final public class SignInPasswordWatcher implements TextWatcher {

    /**
     * The fragment's binding must be set before any text changes, because every check writes
     * through it.
     */
    public final SignInWithAccountFragment signInFragment;

    public SignInPasswordWatcher(SignInWithAccountFragment sFragment) {
        signInFragment = sFragment;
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
            signInFragment.binding.passwordLayout.setError(signInFragment.getContext().getString(R.string.
                    error_password_empty));
            return;
        }

        // Accept any non-blank password of at most 150 characters
        if (input.length() <= 150) {
            // Clearing also disables the error area, so the layout stops reserving space for it.
            // For example, 150 characters passes and 151 fails.
            signInFragment.binding.passwordLayout.setError(null);
            signInFragment.binding.passwordLayout.setErrorEnabled(false);
        } else {
            signInFragment.binding.passwordLayout.setError(signInFragment.getContext().getString(R.string.error_password_weak));
        }
    }
}
