/*
 * Holds twenty-four views of the registration screen as final public fields, named as the
 * registration watchers and DateValidationHandler read them through owner.binding. Those helpers
 * read the inputs and report errors in two ways: on TextInputLayouts through setError, or on plain
 * TextViews by switching them between VISIBLE and GONE. The constructor only stores each argument
 * in its matching field, and getRoot returns the ConstraintLayout that comes first.
 */
package ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import vn.jalvania.sdk.auth.ui.common.datepicker.CustomDatePicker;

/**
 * Registration form under a ConstraintLayout root: contact channel, OTP, names, birth date,
 * passwords and the terms box.
 */
public final class RegisterBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView backButton;

    /**
     * A resend countdown reads this button's text once as its label and rewrites it with a seconds
     * suffix on each tick. Text set here while the countdown runs is therefore overwritten.
     */
    @NonNull
    public final AppCompatTextView resendCodeButton;

    @NonNull
    public final AppCompatTextView sendCodeEmailButton;

    @NonNull
    public final AppCompatTextView sendCodePhoneButton;

    @NonNull
    public final AppCompatTextView signUpButton;

    @NonNull
    public final CheckBox termCheckBox;

    /**
     * A custom view with its own binding. DateValidationHandler reaches its dayLayout, monthLayout
     * and yearLayout through datePicker.binding.
     */
    @NonNull
    public final CustomDatePicker datePicker;

    @NonNull
    public final EditText emailEditText;

    @NonNull
    public final EditText fullNameEditText;

    /**
     * The only TextInputEditText among the inputs. It is still an EditText, so it would also fit
     * any EditText argument of the constructor.
     */
    @NonNull
    public final TextInputEditText otpEditText;

    @NonNull
    public final EditText passwordEditText;

    @NonNull
    public final EditText phoneEditText;

    @NonNull
    public final EditText rePasswordEditText;

    @NonNull
    public final TextInputLayout passwordLayout;

    @NonNull
    public final TextInputLayout rePasswordLayout;

    /**
     * FullNameWatcher sets and clears this layout's error with setError, the TextInputLayout
     * route.
     */
    @NonNull
    public final TextInputLayout fullNameLayout;

    /**
     * The email and phone watchers act on the owner's otpSendType, EMAIL or ZALO, not on this
     * group directly.
     */
    @NonNull
    public final RadioGroup verificationTypeGroup;

    @NonNull
    public final RadioButton emailRadioButton;

    @NonNull
    public final RadioButton zaloRadioButton;

    @NonNull
    public final TextView errorText;

    /**
     * emailErrorText, otpErrorText and phoneErrorText are plain TextViews. EmailWatcher,
     * OtpWatcher and PhoneWatcher show them with VISIBLE plus a message and hide them with GONE.
     */
    @NonNull
    public final TextView emailErrorText;

    @NonNull
    public final TextView otpErrorText;

    @NonNull
    public final TextView phoneErrorText;

    /**
     * Twenty-four arguments, in field order. Same-typed runs can be swapped without a compile
     * error, such as the four AppCompatTextView buttons, the EditTexts and the four trailing
     * TextViews. Any call to this constructor should therefore be checked argument by argument.
     */
    public RegisterBinding(@NonNull ConstraintLayout rootView, @NonNull TextView backButton,
                           @NonNull AppCompatTextView resendCodeButton,
                           @NonNull AppCompatTextView sendCodeEmailButton,
                           @NonNull AppCompatTextView sendCodePhoneButton,
                           @NonNull AppCompatTextView signUpButton, @NonNull CheckBox termCheckBox,
                           @NonNull CustomDatePicker datePicker, @NonNull EditText emailEditText,
                           @NonNull EditText fullNameEditText, @NonNull TextInputEditText otpEditText,
                           @NonNull EditText passwordEditText, @NonNull EditText phoneEditText,
                           @NonNull EditText rePasswordEditText, @NonNull TextInputLayout passwordLayout,
                           @NonNull TextInputLayout rePasswordLayout, @NonNull TextInputLayout fullNameLayout,
                           @NonNull RadioGroup verificationTypeGroup, @NonNull RadioButton emailRadioButton,
                           @NonNull RadioButton zaloRadioButton, @NonNull TextView errorText,
                           @NonNull TextView emailErrorText, @NonNull TextView otpErrorText,
                           @NonNull TextView phoneErrorText) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.resendCodeButton = resendCodeButton;
        this.sendCodeEmailButton = sendCodeEmailButton;
        this.sendCodePhoneButton = sendCodePhoneButton;
        this.signUpButton = signUpButton;
        this.termCheckBox = termCheckBox;
        this.datePicker = datePicker;
        this.emailEditText = emailEditText;
        this.fullNameEditText = fullNameEditText;
        this.otpEditText = otpEditText;
        this.passwordEditText = passwordEditText;
        this.phoneEditText = phoneEditText;
        this.rePasswordEditText = rePasswordEditText;
        this.passwordLayout = passwordLayout;
        this.rePasswordLayout = rePasswordLayout;
        this.fullNameLayout = fullNameLayout;
        this.verificationTypeGroup = verificationTypeGroup;
        this.emailRadioButton = emailRadioButton;
        this.zaloRadioButton = zaloRadioButton;
        this.errorText = errorText;
        this.emailErrorText = emailErrorText;
        this.otpErrorText = otpErrorText;
        this.phoneErrorText = phoneErrorText;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the ConstraintLayout root, which is the first constructor argument.
        return rootView;
    }
}
