/*
 * Checks the confirm-password field on every edit and shows at most one error on the owner's
 * re-password layout. The rules run in order: empty, shorter than 8 characters, then different
 * from the password field. The first rule that fails sets the message.
 */
package app.registration;

import android.text.Editable;

import androidx.annotation.NonNull;

import util2.SimpleTextWatcher;
import vn.jalvania.sdk.auth.R;

public final class ConfirmPasswordWatcher extends SimpleTextWatcher {
    public final RegisterFragment owner;

    public ConfirmPasswordWatcher(RegisterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onEditableChanged(@NonNull Editable s) {
        String passwordConfirm = s.toString();

        if (passwordConfirm.isEmpty()) {
            owner.binding.rePasswordLayout.setError(
                    owner.getContext().getString(R.string.error_password_empty)
            );
            return;
        }

        if (passwordConfirm.length() < 8) {
            owner.binding.rePasswordLayout.setError(
                    owner.getContext().getString(R.string.error_password_short)
            );
            return;
        }

        // Both values are compared exactly as entered, with no trimming, so a trailing space makes
        // them differ.
        String passwordInput = owner.binding.passwordEditText.getText().toString();
        if (!passwordConfirm.equals(passwordInput)) {
            owner.binding.rePasswordLayout.setError(
                    owner.getContext().getString(R.string.error_password_mismatch)
            );
            return;
        }

        // Reached only when all three checks pass, so the field shows no error state.
        owner.binding.rePasswordLayout.setError(null);
        owner.binding.rePasswordLayout.setErrorEnabled(false);
    }
}
