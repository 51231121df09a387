/*
 * Holds thirteen views of the OTP screen as final public fields, so callers reach them by name.
 * The constructor only stores what it is given, one argument per field. getRoot hands back the
 * ConstraintLayout passed first.
 */
package ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

/**
 * OTP screen: a first step that sends the code to the contact and a second step that takes it.
 */
public final class FragmentConfirmOtpBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout backLayout;

    @NonNull
    public final TextView changePhoneButton;

    @NonNull
    public final TextView sendOtpButton;

    @NonNull
    public final TextView confirmOtpButton;

    /**
     * A plain EditText. The TextInputLayout around the code is held separately in otpInputLayout.
     */
    @NonNull
    public final EditText edtOtp;

    @NonNull
    public final LinearLayout firstLayout;

    @NonNull
    public final TextInputLayout otpInputLayout;

    @NonNull
    public final TextView edtPhoneNumber;

    @NonNull
    public final LinearLayout secondLayout;

    @NonNull
    public final TextView tvConfirmDescription;

    @NonNull
    public final TextView tvConfirmDes;

    @NonNull
    public final TextView verifyOtpText;

    /**
     * Arguments come in the same order as the fields. The three buttons and the later TextViews
     * share one type, so passing two of them swapped still compiles.
     */
    public FragmentConfirmOtpBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout backLayout,
                                     @NonNull TextView changePhoneButton, @NonNull TextView sendOtpButton,
                                     @NonNull TextView confirmOtpButton, @NonNull EditText edtOtp,
                                     @NonNull LinearLayout firstLayout, @NonNull TextInputLayout otpInputLayout,
                                     @NonNull TextView edtPhoneNumber, @NonNull LinearLayout secondLayout,
                                     @NonNull TextView tvConfirmDescription, @NonNull TextView tvConfirmDes,
                                     @NonNull TextView verifyOtpText) {
        this.rootView = rootView;
        this.backLayout = backLayout;
        this.changePhoneButton = changePhoneButton;
        this.sendOtpButton = sendOtpButton;
        this.confirmOtpButton = confirmOtpButton;
        this.edtOtp = edtOtp;
        this.firstLayout = firstLayout;
        this.otpInputLayout = otpInputLayout;
        this.edtPhoneNumber = edtPhoneNumber;
        this.secondLayout = secondLayout;
        this.tvConfirmDescription = tvConfirmDescription;
        this.tvConfirmDes = tvConfirmDes;
        this.verifyOtpText = verifyOtpText;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Required by ViewBinding. Returns the ConstraintLayout passed first to the constructor.
        return rootView;
    }
}
