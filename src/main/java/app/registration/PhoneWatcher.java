/*
 * Checks each edit of the phone field with Utils.isValidPhone and shows or hides phoneErrorText,
 * but only while otpSendType is ZALO.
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
 * Live check of the phone number while the phone (Zalo) channel is chosen, as submitForm does.
 */
public final class PhoneWatcher extends SimpleTextWatcher {
    public final RegisterFragment owner;

    public PhoneWatcher(RegisterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onEditableChanged(@NonNull Editable s) {
        // With any other send type, phoneErrorText keeps its last visibility.
        if (owner.otpSendType != OtpSendType.ZALO) {
            return;
        }
        String phone = s.toString().trim();
        // The input is trimmed before the check, and empty input is rejected without calling
        // isValidPhone.
        if (phone.isEmpty() || !Utils.isValidPhone(phone)) {
            owner.binding.phoneErrorText.setVisibility(View.VISIBLE);
            owner.binding.phoneErrorText.setText(owner.getContext().getString(R.string.error_phone_invalid));
        } else {
            owner.binding.phoneErrorText.setVisibility(View.GONE);
        }
    }
}
