/*
 * Shows otpErrorText on each edit unless the trimmed code matches the pattern, and hides it
 * otherwise. It runs whichever send type is chosen.
 */
package app.registration;

import android.text.Editable;
import android.view.View;

import androidx.annotation.NonNull;

import util2.SimpleTextWatcher;
import vn.jalvania.sdk.auth.R;

/**
 * Live check of the registration code: exactly six digits, as submitForm requires.
 */
public final class OtpWatcher extends SimpleTextWatcher {
    public final RegisterFragment owner;

    public OtpWatcher(RegisterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onEditableChanged(@NonNull Editable s) {
        // " 123456 " trims to six digits and passes. "12345", "1234567", "12a456" and empty input
        // all show the error.
        if (!s.toString().trim().matches("^\\d{6}$")) {
            owner.binding.otpErrorText.setVisibility(View.VISIBLE);
            owner.binding.otpErrorText.setText(owner.getContext().getString(R.string.error_otp_invalid));
        } else {
            owner.binding.otpErrorText.setVisibility(View.GONE);
        }
    }
}
