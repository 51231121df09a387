/*
 * Checks each edit of the email field with Utils.isValidEmail and shows or hides the form's
 * emailErrorText, but only while the owner's otpSendType is EMAIL.
 */
package app.registration;

import android.text.Editable;
import android.view.View;

import androidx.annotation.NonNull;

import util2.SimpleTextWatcher;
import util2.Utils;
import vn.jalvania.sdk.auth.R;
import vn.jalvania.sdk.auth.entities.enums.OtpSendType;

/**
 * Live check of the email while the email channel is chosen, as submitForm does.
 */
public final class EmailWatcher extends SimpleTextWatcher {
    public final RegisterFragment owner;

    public EmailWatcher(RegisterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onEditableChanged(@NonNull Editable s) {
        // With any other send type, the error text keeps whatever visibility it last had.
        if (owner.otpSendType != OtpSendType.EMAIL) {
            return;
        }
        String email = s.toString().trim();
        // The input is trimmed first, so surrounding spaces do not fail the check. Empty input is
        // rejected before isValidEmail is called.
        if (email.isEmpty() || !Utils.isValidEmail(email)) {
            owner.binding.emailErrorText.setVisibility(View.VISIBLE);
            owner.binding.emailErrorText.setText(owner.getContext().getString(R.string.error_email_invalid));
        } else {
            owner.binding.emailErrorText.setVisibility(View.GONE);
        }
    }
}
