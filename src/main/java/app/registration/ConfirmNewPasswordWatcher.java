/*
 * Runs on each edit of the confirmation and shows the first rule it breaks: empty, then under
 * eight characters, then unequal to the new password. The text is not trimmed, so spaces count
 * toward both length and equality.
 */
package app.registration;

import android.text.Editable;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

import util2.SimpleTextWatcher;
import vn.jalvania.sdk.auth.R;

/**
 * Live check of ChangePasswordFragment's confirmation against the new password, with
 * ConfirmPasswordWatcher's rules.
 */
public final class ConfirmNewPasswordWatcher extends SimpleTextWatcher {
    public final ChangePasswordFragment owner;

    public ConfirmNewPasswordWatcher(ChangePasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onEditableChanged(@NonNull Editable s) {
        String confirmation = s.toString();
        TextInputLayout layout = owner.binding.rePasswordLayout;
        if (confirmation.isEmpty()) {
            layout.setError(owner.getContext().getString(R.string.error_password_empty));
        } else if (confirmation.length() < 8) {
            layout.setError(owner.getContext().getString(R.string.error_password_short));
        } else if (!confirmation.equals(owner.binding.passwordInput.getText().toString())) {
            layout.setError(owner.getContext().getString(R.string.error_password_mismatch));
        } else {
            // Both calls are needed: setError(null) drops the message, and setErrorEnabled(false)
            // frees the space reserved for it.
            layout.setError(null);
            layout.setErrorEnabled(false);
        }
    }
}
