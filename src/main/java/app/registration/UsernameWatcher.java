/*
 * Checks the forgot-password identifier as it is typed. The layout shows a required error when the
 * trimmed text is empty, and an invalid error when the text is neither a valid email nor a valid
 * phone number.
 */
package app.registration;

import android.text.Editable;

import androidx.annotation.NonNull;

import util2.SimpleTextWatcher;
import util2.Utils;
import vn.jalvania.sdk.auth.R;

public final class UsernameWatcher extends SimpleTextWatcher {
    public final ForgotPasswordFragment owner;

    public UsernameWatcher(ForgotPasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onEditableChanged(@NonNull Editable s) {
        String username = s.toString().trim();

        if (username.isEmpty()) {
            owner.binding.inputLayout
                    .setError(owner.getContext().getString(R.string.error_username_required));
            owner.binding.inputLayout.setErrorEnabled(true);
            return;
        }

        // Either validator passing is enough here, unlike submission, which picks the email or the
        // phone check by whether the text contains @.
        if (!Utils.isValidEmail(username) && !Utils.isValidPhone(username)) {
            owner.binding.inputLayout
                    .setError(owner.getContext().getString(R.string.error_username_invalid));
            owner.binding.inputLayout.setErrorEnabled(true);
            return;
        }

        owner.binding.inputLayout.setError(null);
        owner.binding.inputLayout.setErrorEnabled(false);
    }
}
