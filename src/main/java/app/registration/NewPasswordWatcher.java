/*
 * Checks each edit of the new password in order: empty, then shorter than eight, then the strength
 * pattern. The first failure is shown on passwordLayout, and the text is not trimmed.
 */
package app.registration;

import android.text.Editable;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

import util2.SimpleTextWatcher;
import vn.jalvania.sdk.auth.R;

/**
 * Live check of ChangePasswordFragment's new password, with PasswordWatcher's rules.
 */
public final class NewPasswordWatcher extends SimpleTextWatcher {
    public final ChangePasswordFragment owner;

    public NewPasswordWatcher(ChangePasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onEditableChanged(@NonNull Editable s) {
        String password = s.toString();
        TextInputLayout layout = owner.binding.passwordLayout;
        if (password.isEmpty()) {
            layout.setError(owner.getContext().getString(R.string.error_password_empty));
        } else if (password.length() < 8) {
            layout.setError(owner.getContext().getString(R.string.error_password_short));
        } else if (!password.matches(
                "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[@#$%^&+=!~*()\\-_:;\"',.<>?/{}\\[\\]|\\\\]).{8,}$")) {
            // The pattern needs at least one lowercase letter, one uppercase letter, one digit and
            // one of the listed symbols anywhere in the text. "abcdefg1" lands here, while
            // "Abcdef1!" passes.
            layout.setError(owner.getContext().getString(R.string.error_password_weak));
        } else {
            layout.setError(null);
            layout.setErrorEnabled(false);
        }
    }
}
