/*
 * Checks the password field on each edit and sets at most one error on the owner's password
 * layout. The checks run in order: empty, fewer than 8 characters, then the required character
 * classes. The first failed rule decides the message.
 */
package app.registration;

import android.text.Editable;

import androidx.annotation.NonNull;

import util2.SimpleTextWatcher;
import vn.jalvania.sdk.auth.R;

public final class PasswordWatcher extends SimpleTextWatcher {
    public final RegisterFragment owner;

    public PasswordWatcher(RegisterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onEditableChanged(@NonNull Editable s) {
        String passwordInput = s.toString();

        if (passwordInput.isEmpty()) {
            owner.binding.passwordLayout.setError(
                    owner.getContext().getString(R.string.error_password_empty)
            );
            return;
        }

        if (passwordInput.length() < 8) {
            owner.binding.passwordLayout.setError(
                    owner.getContext().getString(R.string.error_password_short)
            );
            return;
        }

        // Lookaheads require a lowercase letter, an uppercase letter, a digit and one of the
        // listed symbols anywhere in the text. For example, Abcdefg1 passes the length check but
        // fails here for lacking a symbol, while Abcdef1! passes.
        String regex =
                "^(?=.*[a-z])" +            // ít nhất 1 chữ thường
                        "(?=.*[A-Z])" +            // ít nhất 1 chữ hoa
                        "(?=.*\\d)" +              // ít nhất 1 chữ số
                        "(?=.*[@#$%^&+=!~*()\\-_:;\"',.<>?/{}\\[\\]|\\\\])" + // ít nhất 1 ký tự đặc biệt
                        ".{8,}$";                  // tổng độ dài >= 8

        // matches() requires the whole string to fit, and the dot excludes line breaks, so any
        // input containing a newline is reported as weak.
        if (!passwordInput.matches(regex)) {
            owner.binding.passwordLayout.setError(
                    owner.getContext().getString(R.string.error_password_weak)
            );
            return;
        }

        owner.binding.passwordLayout.setError(null);
        owner.binding.passwordLayout.setErrorEnabled(false);
    }
}
