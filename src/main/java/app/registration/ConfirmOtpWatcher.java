/*
 * Trims each edit of the code and passes it to the owner's validateOtp, and only then calls
 * updateSubmitButton, so the button reflects the code just validated.
 */
package app.registration;

import android.text.Editable;

import androidx.annotation.NonNull;

import util2.SimpleTextWatcher;

public final class ConfirmOtpWatcher extends SimpleTextWatcher {
    public final ConfirmOtpFragment owner;

    public ConfirmOtpWatcher(ConfirmOtpFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onEditableChanged(@NonNull Editable s) {
        String otp = s.toString().trim();
        owner.validateOtp(otp);
        owner.updateSubmitButton();
    }
}
