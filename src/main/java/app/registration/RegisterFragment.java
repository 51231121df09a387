/*
 * Runs a sign-up screen that collects a full name, a phone number or email, a one-time code, a
 * password with its confirmation, a birth date and terms acceptance. The radio group sets
 * otpSendType, which picks which send-code button is shown, which field is checked and where
 * verification errors appear. Code requests go through the parent AuthDialogFragment, and a
 * success there starts a resend countdown. Submission checks every field, then calls the
 * registration API on a single background thread and posts the JSON reply back to the main thread.
 * A valid reply goes to the auth callback and a return to sign-in; an error reply is mapped to a
 * localized message. onCreateView must build the binding before any listener or watcher is
 * attached, because every other method reads it.
 */
package app.registration;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import ui.binding.RegisterBinding;
import util2.Utils;
import vn.jalvania.sdk.auth.R;
import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;
import vn.jalvania.sdk.auth.callback.OnAuthCallback;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.enums.OtpSendType;
import vn.jalvania.sdk.auth.ui.common.datepicker.CustomDatePicker;

public class RegisterFragment extends LocaleFragment {

    /**
     * Tag for the Logger calls made when a registration reply or its nested data cannot be
     * handled.
     */
    public static final String TAG = RegisterFragment.class.getName();

    /**
     * Stays null until onCreateView has found every required view; showError checks for null, but
     * the other methods assume it is set.
     */
    public RegisterBinding binding;
    /**
     * A single worker thread, so registration requests run one at a time and in order, off the
     * main thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Starts as ZALO until updateVerificationType reads the radio group; submitForm,
     * showVerificationError and startOtpCountdown all branch on it.
     */
    public OtpSendType otpSendType = OtpSendType.ZALO;
    /**
     * Holds the resend countdown that is running, if any, so it can be cancelled before a new one
     * starts or when the view is destroyed.
     */
    public CountDownTimer countDownTimer;
    /**
     * Becomes true only after a code request reaches startOtpCountdown; until then the resend
     * button ignores clicks.
     */
    public boolean otpRequested = false;

    /**
     * Brings the UI in line with the current radio choice, hides resend until a code has been
     * sent, and then follows every later radio change.
     */
    public final void initVerificationType() {
        updateVerificationType(); // đảm bảo UI đúng nếu có check mặc định

        binding.resendCodeButton.setVisibility(View.GONE);

        binding.verificationTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            updateVerificationType();
        });
    }

    /**
     * If neither radio button is checked, nothing changes and otpSendType keeps its last value.
     * With the phone option, for example, only the phone send button is visible, so sendOtp
     * receives the same type as the field.
     */
    public final void updateVerificationType() {
        if (binding.zaloRadioButton.isChecked()) {
            otpSendType = OtpSendType.ZALO; // dùng ZALO API cho trường hợp "số điện thoại"
            binding.sendCodeEmailButton.setVisibility(View.GONE);
            binding.sendCodePhoneButton.setVisibility(View.VISIBLE);
            binding.otpEditText.setHint(getContext().getString(R.string.hint_otp_phone));
        } else if (binding.emailRadioButton.isChecked()) {
            otpSendType = OtpSendType.EMAIL;
            binding.sendCodePhoneButton.setVisibility(View.GONE);
            binding.sendCodeEmailButton.setVisibility(View.VISIBLE);
            binding.otpEditText.setHint(getContext().getString(R.string.hint_otp_email));
        }
    }

    public final void bindListeners() {
        // Each click runs submitForm again, so its error states are recomputed from the current
        // field contents every time.
        binding.signUpButton.setOnClickListener(v -> {
            submitForm();
        });

        binding.datePicker.setOnDateValidationListener(new DateValidationHandler(this));

        binding.backButton.setOnClickListener(v -> {
            // Returns to the account sign-in screen only when a parent fragment exists; with no
            // parent the click does nothing.
            AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
            if (dialog != null) {
                dialog.showFragment(new SignInWithAccountFragment(), SignInWithAccountFragment.TAG, false);
            }
        });

        binding.sendCodeEmailButton.setOnClickListener(v -> {
            sendOtp(OtpSendType.EMAIL);
        });

        binding.sendCodePhoneButton.setOnClickListener(v -> {
            sendOtp(OtpSendType.ZALO);
        });

        // Resends using the type saved in otpSendType, not the type of the button first used, and
        // only after an earlier code request succeeded.
        binding.resendCodeButton.setOnClickListener(v -> {
            if (!otpRequested) {
                return;
            }
            
            String input = otpSendType == OtpSendType.EMAIL ?
                    binding.emailEditText.getText().toString().trim() :
                    binding.phoneEditText.getText().toString().trim();

            // An empty field is reported under the matching input, and sendOtp is not called.
            if (input.isEmpty()) {
                String errorMsg = otpSendType == OtpSendType.EMAIL ?
                        getContext().getString(R.string.error_email_empty) :
                        getContext().getString(R.string.error_phone_empty);
                showVerificationError(errorMsg);
                return;
            }
            sendOtp(otpSendType);
        });

    }

    /**
     * Checks run in order: empty input first, then email or phone format by type, so an empty
     * email gets the empty-email message and not the invalid one. Error placement follows
     * otpSendType rather than type; the two match because updateVerificationType shows only the
     * button for the selected option.
     */
    public final void sendOtp(OtpSendType type) {
        String input = type == OtpSendType.EMAIL ?
                binding.emailEditText.getText().toString().trim() :
                binding.phoneEditText.getText().toString().trim();

        if (input.isEmpty()) {
            String errorMsg = type == OtpSendType.EMAIL ?
                    getContext().getString(R.string.error_email_empty) :
                    getContext().getString(R.string.error_phone_empty);
            showVerificationError(errorMsg);
            return;
        }

        if (type == OtpSendType.EMAIL && !Utils.isValidEmail(input)) {
            showVerificationError(getContext().getString(R.string.error_email_invalid));
            return;
        }

        if (type == OtpSendType.ZALO && !Utils.isValidPhone(input)) {
            showVerificationError(getContext().getString(R.string.error_phone_invalid));
            return;
        }

        // Validation errors show even with no parent dialog, but the request itself needs one, so
        // without it the method returns silently.
        AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
        if (dialog == null) return;

        dialog.setLoadingMessage(getContext().getString(R.string.loading_default));

        // The first callback starts the resend countdown and the second only hides the loading
        // indicator; when each one runs depends on AuthDialogFragment.
        dialog.sendOtp(
                input,
                () -> startOtpCountdown(dialog),
                () -> dialog.hideLoading()
        );
    }

    /**
     * Field checks do not stop at the first failure, so one tap updates every field's error state.
     * The birth date and age checks return early, and the combined isValid result is checked after
     * them.
     */
    public final void submitForm() {
        String fullName = binding.fullNameEditText.getText().toString().trim();
        String phone = binding.phoneEditText.getText().toString().trim();
        String email = binding.emailEditText.getText().toString().trim();
        String otp = binding.otpEditText.getText().toString().trim();
        String password = binding.passwordEditText.getText().toString();
        String confirmPassword = binding.rePasswordEditText.getText().toString();

        boolean isValid = true;

        // Full name needs at least two words
        if (fullName.isEmpty() || fullName.trim().split("\\s+").length < 2) {
            binding.fullNameLayout.setError(getContext().getString(R.string.error_full_name_invalid));
            isValid = false;
        }  else {
            binding.fullNameLayout.setError(null);
        }

        // Only the field for the chosen verification type is checked; the other one may stay
        // empty.
        if (otpSendType == OtpSendType.EMAIL) {
            if (email.isEmpty() || !Utils.isValidEmail(email)) {
                binding.emailErrorText.setVisibility(View.VISIBLE);
                binding.emailErrorText.setText(getContext().getString(R.string.error_email_invalid));
                isValid = false;
            } else {
                binding.emailErrorText.setVisibility(View.GONE);
            }
        } else {
            if (phone.isEmpty() || !Utils.isValidPhone(phone)) {
                binding.phoneErrorText.setVisibility(View.VISIBLE);
                binding.phoneErrorText.setText(getContext().getString(R.string.error_phone_invalid));
                isValid = false;
            } else {
                binding.phoneErrorText.setVisibility(View.GONE);
            }
        }

        // The code must be exactly six digits: "123456" passes, while "12345" and "12a456" fail.
        if (otp.isEmpty() || !otp.matches("^\\d{6}$")) {
            binding.otpErrorText.setVisibility(View.VISIBLE);
            binding.otpErrorText.setText(getContext().getString(R.string.error_otp_invalid));
            isValid = false;
        } else {
            binding.otpErrorText.setVisibility(View.GONE);
        }

        // Password needs lower and upper case letters, a digit and a special character
        if (password.isEmpty() || password.length() < 8 || !password.matches(
                "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[@#$%^&+=!~*()\\-_:;\"',.<>?/{}\\[\\]|\\\\]).{8,}$")) {
            binding.passwordLayout.setError(getContext().getString(R.string.error_password_weak));
            isValid = false;
        } else {
            binding.passwordLayout.setError(null);
        }

        // Compares the raw, untrimmed strings, so a trailing space in only one of the two fields
        // counts as a mismatch.
        if (!password.equals(confirmPassword)) {
            binding.rePasswordLayout.setError(getContext().getString(R.string.error_password_mismatch));
            isValid = false;
        } else {
            binding.rePasswordLayout.setError(null);
        }

        // The array is read as day, month, year, with the month counted from one, as the later
        // month - 1 shows.
        int[] date = binding.datePicker.getSelectedDate();
        // A missing date and a date the picker rejects both show the same birth-date message and
        // stop the submission.
        if (date == null ) {
            binding.errorText.setText(getContext().getString(R.string.error_birth_date_required));
            binding.errorText.setVisibility(View.VISIBLE);
            showError(getContext().getString(R.string.error_birth_date_required));
            return;
        } else if (binding.datePicker.isValidDate()){
            binding.errorText.setVisibility(View.GONE);
            // Continue with form submission
        } else {
            binding.errorText.setText(getContext().getString(R.string.error_birth_date_required));
            binding.errorText.setVisibility(View.VISIBLE);
            showError(getContext().getString(R.string.error_birth_date_required));
            return;
        }

        int day = date[0];
        int month = date[1];
        int year = date[2];
        // Plain decimal strings without zero padding, so day 5 is sent as "5".
        String dayText = String.valueOf(day);
        String monthText = String.valueOf(month);
        String yearText = String.valueOf(year);

        Calendar birthDate = Calendar.getInstance();
        birthDate.set(Calendar.YEAR, year);
        // Calendar months count from zero, so month 1 from the picker becomes Calendar.JANUARY.
        birthDate.set(Calendar.MONTH, month - 1);
        birthDate.set(Calendar.DAY_OF_MONTH, day);

        Calendar today = Calendar.getInstance();
        // Age is the year difference, less one if this year's birthday is still ahead; for example
        // a difference of 18 with the birthday later this month gives 17.
        int age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH) ||
            (today.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH) &&
            today.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        // Fewer than 18 full years stops the submission here, before the combined field result is
        // checked.
        if (!(age >= 18)) {
            binding.errorText.setVisibility(View.VISIBLE);
            binding.errorText.setText(getContext().getString(R.string.error_age_restriction));
            showError(getContext().getString(R.string.error_age_restriction));
            return;
        }

        if (!isValid) {
            showError(getContext().getString(R.string.error_form_invalid));
            return;
        }

        // Terms acceptance is checked last, so its message appears only when every other check has
        // passed.
        if (!binding.termCheckBox.isChecked()) {
            showError(getContext().getString(R.string.error_terms_required));
            return;
        }

        // The parent is captured now and used by the background task and its posted result.
        AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
        if (dialog == null) return;

        dialog.setLoadingMessage(getContext().getString(R.string.loading_default));

        // The network call blocks, so it runs on the worker; every UI update it causes is posted
        // to the main looper, because views may only be touched on the main thread.
        executor.execute(() -> {
            try {
                // The arguments are the values read and checked above, the verification type's
                // value, an empty string and the controller's debug flag.
                String registerResponse = JalvaNiaIdAuthentication.register(
                        fullName,
                        email,
                        phone,
                        dayText,
                        monthText,
                        yearText,
                        otp,
                        password,
                        confirmPassword,
                        otpSendType.getValue(),
                        "",
                        JalvaNiaIdController.shared().isDebug()
                );

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> handleRegisterResponse(dialog, registerResponse));

            } catch (Exception e) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    dialog.hideLoading();
                    dialog.showErrorDialog(getContext().getString(R.string.error_registration_failed));
                });
            }
        });
    }

    /**
     * The error reply carries statusCode and error at the top level, and a data field that may
     * itself hold a JSON string with an error_code inside.
     */
    public final void handleRegisterError(JSONObject errorResponse) {
        try {
            // A missing statusCode reads as 0, which resolveErrorMessage maps to the no-connection
            // message.
            int statusCode = errorResponse.optInt("statusCode", 0);
            String error = errorResponse.optString("error", "");

            // Try to parse data if it's a JSON string
            String errorCode = "";
            String dataStr = errorResponse.optString("data", "");
            if (!dataStr.isEmpty()) {
                try {
                    JSONObject dataJson = new JSONObject(dataStr);
                    errorCode = dataJson.optString("error_code", "");
                } catch (JSONException e) {
                    // If data is not valid JSON, the code stays empty and the message is chosen
                    // from the status code alone.
                    Logger.error(TAG, "Error parsing data JSON", e);
                }
            }

            // Map error codes to user-friendly messages
            String errorMessage = resolveErrorMessage(statusCode, errorCode, error);
            
            // Show the error message
            showError(errorMessage);

            // If we have a parent AuthDialogFragment, show the error dialog
            if (getParentFragment() instanceof AuthDialogFragment) {
                ((AuthDialogFragment) getParentFragment()).showErrorDialog(errorMessage);
            } else {
                // Fallback to Toast if no parent dialog
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure while mapping or showing the message falls back to the generic
            // registration-failed text, shown inline and then as a dialog or a toast.
            Logger.error(TAG, "Error handling registration failure", e);
            String defaultError = getContext().getString(R.string.error_registration_failed);
            showError(defaultError);
            
            if (getParentFragment() instanceof AuthDialogFragment) {
                ((AuthDialogFragment) getParentFragment()).showErrorDialog(defaultError);
            } else {
                Toast.makeText(getActivity(), defaultError, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * A known error code wins over the status code. For example, status 409 with "EMAIL_EXISTS"
     * gives the email-exists text, while status 409 with no code gives the user-exists text. A
     * status of 418 with error "x" falls through both switches and returns "x".
     */
    public final String resolveErrorMessage(int statusCode, String errorCode, String errorMessage) {
        // First check specific error codes
        switch (errorCode) {
            // Email related errors
            case "EMAIL_REQUIRED":
                return getContext().getString(R.string.error_email_required);
            case "EMAIL_INVALID":
                return getContext().getString(R.string.error_email_invalid);
            case "EMAIL_EXISTS":
                return getContext().getString(R.string.error_email_exists);
            
            // Phone related errors
            case "PHONE_REQUIRED":
                return getContext().getString(R.string.error_phone_required);
            case "PHONE_INVALID":
                return getContext().getString(R.string.error_phone_invalid);
            case "PHONE_EXISTS":
                return getContext().getString(R.string.error_phone_exists);
            
            // Password related errors
            case "PASSWORD_REQUIRED":
                return getContext().getString(R.string.error_password_required);
            case "PASSWORD_MISMATCH":
                return getContext().getString(R.string.error_password_mismatch);
            case "WEAK_PASSWORD":
                return getContext().getString(R.string.error_password_weak);
            case "INVALID_OTP":
                return getContext().getString(R.string.error_otp_invalid);
            
            // Recaptcha errors
            case "RECAPTCHA_VERIFICATION_FAILED":
                return getContext().getString(R.string.error_recaptcha_verification_failed);
        }
        
        // Then check HTTP status codes
        switch (statusCode) {
            // Reached when handleRegisterError found no statusCode, since it supplies 0 by
            // default.
            case 0: // Network error
                return getContext().getString(R.string.error_no_connection);
                
            case 400: // Bad request
                // The server's own text is shown for a bad request when it has one; otherwise the
                // generic invalid-info message.
                return errorMessage.isEmpty() ? getContext().getString(R.string.error_invalid_info) : errorMessage;
                
            case 409: // Conflict - user already exists with these details
                return getContext().getString(R.string.error_user_already_exists);
                
            case 500: // Server error
            case 502: // Bad gateway
            case 503: // Service unavailable
            case 504: // Gateway timeout
                return getContext().getString(R.string.error_server_error);
                
            case 429: // Too many requests
                return getContext().getString(R.string.error_too_many_requests);
        }
        
        // Fallback to the original error message if present, or generic message
        return errorMessage.isEmpty() ? getContext().getString(R.string.error_registration_failed) : errorMessage;
    }

    /**
     * Does nothing when the binding is not built or the fragment has no activity, so a late call
     * leaves no visible trace.
     */
    public final void showError(String message) {
        if (binding != null && getActivity() != null) {
            binding.errorText.setVisibility(View.VISIBLE);
            binding.errorText.setText(message);
        }
    }
    
    /**
     * Shows the message under the active field and hides the other field's error, so at most one
     * of the two is visible; a parent AuthDialogFragment also shows it as a dialog.
     */
    public final void showVerificationError(String message) {
        if (otpSendType == OtpSendType.EMAIL) {
            binding.emailErrorText.setText(message);
            binding.emailErrorText.setVisibility(View.VISIBLE);
            binding.phoneErrorText.setVisibility(View.GONE);
        } else if (otpSendType == OtpSendType.ZALO) {
            binding.phoneErrorText.setText(message);
            binding.phoneErrorText.setVisibility(View.VISIBLE);
            binding.emailErrorText.setVisibility(View.GONE);
        }
        
        Fragment dialog = getParentFragment();
        if (dialog instanceof AuthDialogFragment) {
            ((AuthDialogFragment) dialog).showErrorDialog(message);
        }
    }

    /**
     * Runs on the main thread. It hides loading on the captured dialog and again on the current
     * parent, if that parent is an AuthDialogFragment.
     */
    public final void handleRegisterResponse(AuthDialogFragment dialog, String response) {
        dialog.hideLoading();

        if (getParentFragment() instanceof AuthDialogFragment) {
            ((AuthDialogFragment) getParentFragment()).hideLoading();
        }

        try {
            JSONObject jsonResponse = new JSONObject(response);
            
            // Extract basic response data
            boolean success = jsonResponse.optBoolean("success", false);
            // A missing statusCode reads as -1, which fails the 2xx range check below.
            int statusCode = jsonResponse.optInt("statusCode", -1);
            String data = jsonResponse.optString("data", "");
            
            // Success needs all three: the success flag, a status from 200 to 299, and non-empty
            // data. A reply with success true but status 201 and empty data goes to the error
            // path.
            if (success && statusCode >= 200 && statusCode < 300 && !data.isEmpty()) {
                onRegisterSuccess(new JSONObject(data));
            } else {
                handleRegisterError(jsonResponse);
            }
        } catch (Exception e) {
            // A response, or success data, that is not JSON is logged and shown as a parse error.
            Logger.error(TAG, "Failed to process registration response", e);
            dialog.showErrorDialog(getContext().getString(R.string.error_parse_response));
        }
    }

    /**
     * Clears the verification error for the active type, then replaces any running countdown, so
     * only one countdown is ever running.
     */
    public final void startOtpCountdown(AuthDialogFragment dialog) {
        if (otpSendType == OtpSendType.EMAIL) {
            binding.emailErrorText.setVisibility(View.GONE);
        } else if (otpSendType == OtpSendType.ZALO) {
            binding.phoneErrorText.setVisibility(View.GONE);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        
        // Set before the countdown starts, so the resend handler accepts clicks once the button is
        // enabled again.
        otpRequested = true;
        binding.resendCodeButton.setVisibility(View.VISIBLE);
        // The resend button stays disabled here; what enables it again depends on
        // ResendCountdownTimer.
        binding.resendCodeButton.setEnabled(false);
        
        // CountDownTimer.start returns the same timer, so the field holds the timer that is
        // running.
        countDownTimer = new ResendCountdownTimer(this).start();
        dialog.hideLoading();
        Toast.makeText(getContext(), R.string.success_send_otp_email, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up each view in turn and builds the binding only when all are found, then wires the
     * radio state, click listeners and text watchers in that order.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        // Look up every view of the layout; a missing one is reported by its resource name
        int id = R.id.apv_term;
        missingView: {
            if (ViewBindings.<TextView>findChildViewById(view, id) == null) break missingView;
            id = R.id.btn_back;
            TextView backButton = ViewBindings.findChildViewById(view, id);
            if (backButton == null) break missingView;
            id = R.id.btn_re_send_code;
            AppCompatTextView resendCodeButton = ViewBindings.findChildViewById(view, id);
            if (resendCodeButton == null) break missingView;
            id = R.id.btn_send_code_email;
            AppCompatTextView sendCodeEmailButton = ViewBindings.findChildViewById(view, id);
            if (sendCodeEmailButton == null) break missingView;
            id = R.id.btn_send_code_phone;
            AppCompatTextView sendCodePhoneButton = ViewBindings.findChildViewById(view, id);
            if (sendCodePhoneButton == null) break missingView;
            id = R.id.button_back;
            if (ViewBindings.<LinearLayout>findChildViewById(view, id) == null) break missingView;
            id = R.id.button_sign_in;
            if (ViewBindings.<TextView>findChildViewById(view, id) == null) break missingView;
            id = R.id.button_sign_up;
            AppCompatTextView signUpButton = ViewBindings.findChildViewById(view, id);
            if (signUpButton == null) break missingView;
            id = R.id.checkbox_term;
            CheckBox termCheckBox = ViewBindings.findChildViewById(view, id);
            if (termCheckBox == null) break missingView;
            id = R.id.custom_date_picker;
            CustomDatePicker datePicker = ViewBindings.findChildViewById(view, id);
            if (datePicker == null) break missingView;
            id = R.id.edt_email;
            EditText emailEditText = ViewBindings.findChildViewById(view, id);
            if (emailEditText == null) break missingView;
            id = R.id.edt_full_name;
            EditText fullNameEditText = ViewBindings.findChildViewById(view, id);
            if (fullNameEditText == null) break missingView;
            id = R.id.edt_otp;
            TextInputEditText otpEditText = ViewBindings.findChildViewById(view, id);
            if (otpEditText == null) break missingView;
            id = R.id.edt_password;
            EditText passwordEditText = ViewBindings.findChildViewById(view, id);
            if (passwordEditText == null) break missingView;
            id = R.id.edt_phone_number;
            EditText phoneEditText = ViewBindings.findChildViewById(view, id);
            if (phoneEditText == null) break missingView;
            id = R.id.edt_re_password;
            EditText rePasswordEditText = ViewBindings.findChildViewById(view, id);
            if (rePasswordEditText == null) break missingView;
            id = R.id.layout_edit_email;
            if (ViewBindings.<TextInputLayout>findChildViewById(view, id) == null) break missingView;
            id = R.id.layout_edt_password;
            TextInputLayout passwordLayout = ViewBindings.findChildViewById(view, id);
            if (passwordLayout == null) break missingView;
            id = R.id.layout_edt_re_password;
            TextInputLayout rePasswordLayout = ViewBindings.findChildViewById(view, id);
            if (rePasswordLayout == null) break missingView;
            id = R.id.layout_full_name;
            TextInputLayout fullNameLayout = ViewBindings.findChildViewById(view, id);
            if (fullNameLayout == null) break missingView;
            id = R.id.layout_otp;
            if (ViewBindings.<TextInputLayout>findChildViewById(view, id) == null) break missingView;
            id = R.id.layout_phone_number;
            if (ViewBindings.<TextInputLayout>findChildViewById(view, id) == null) break missingView;
            id = R.id.radio_group_verification_type;
            RadioGroup verificationTypeGroup = ViewBindings.findChildViewById(view, id);
            if (verificationTypeGroup == null) break missingView;
            id = R.id.radio_verify_email;
            RadioButton emailRadioButton = ViewBindings.findChildViewById(view, id);
            if (emailRadioButton == null) break missingView;
            id = R.id.radio_verify_zalo;
            RadioButton zaloRadioButton = ViewBindings.findChildViewById(view, id);
            if (zaloRadioButton == null) break missingView;
            id = R.id.text;
            if (ViewBindings.<TextView>findChildViewById(view, id) == null) break missingView;
            id = R.id.text_error;
            TextView errorText = ViewBindings.findChildViewById(view, id);
            if (errorText == null) break missingView;
            id = R.id.tv_email_error_message;
            TextView emailErrorText = ViewBindings.findChildViewById(view, id);
            if (emailErrorText == null) break missingView;
            id = R.id.tv_otp_error_message;
            TextView otpErrorText = ViewBindings.findChildViewById(view, id);
            if (otpErrorText == null) break missingView;
            id = R.id.tv_phone_error_message;
            TextView phoneErrorText = ViewBindings.findChildViewById(view, id);
            if (phoneErrorText == null) break missingView;

            binding = new RegisterBinding((ConstraintLayout) view, backButton, resendCodeButton,
                    sendCodeEmailButton, sendCodePhoneButton, signUpButton, termCheckBox, datePicker,
                    emailEditText, fullNameEditText, otpEditText, passwordEditText, phoneEditText,
                    rePasswordEditText, passwordLayout, rePasswordLayout, fullNameLayout,
                    verificationTypeGroup, emailRadioButton, zaloRadioButton, errorText,
                    emailErrorText, otpErrorText, phoneErrorText);

            // Must follow the binding assignment, because both calls read binding immediately.
            initVerificationType();
            bindListeners();

            // Setup TextWatchers
            binding.fullNameEditText.addTextChangedListener(new FullNameWatcher(this));
            binding.phoneEditText.addTextChangedListener(new PhoneWatcher(this));
            binding.emailEditText.addTextChangedListener(new EmailWatcher(this));
            binding.otpEditText.addTextChangedListener(new OtpWatcher(this));
            binding.passwordEditText.addTextChangedListener(new PasswordWatcher(this));
            binding.rePasswordEditText.addTextChangedListener(new ConfirmPasswordWatcher(this));

            return binding.rootView;
        }
        // Reached only by a break, and the message carries the resource name of the missing view.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    
    /**
     * The countdown is cancelled with the view so it does not keep running against views that no
     * longer exist; a later view starts with no timer.
     */
    @Override
    public final void onDestroyView() {
        // Clean up countdown timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // The worker thread goes with the screen; a request already queued still finishes.
        executor.shutdown();
        // After shutdown the executor takes no new tasks, so the fragment is not meant to submit
        // again once destroyed.
        super.onDestroy();
    }

    /**
     * The callback is optional; missing string fields arrive as empty strings and a missing
     * expires_in as 0.
     */
    public final void onRegisterSuccess(JSONObject data) {
        OnAuthCallback callback = JalvaNiaIdController.shared().getOnAuthCallback();
        if (callback != null) {
            callback.onRegisterSuccess(data.optString("object_id"), data.optString("email"),
                    data.optString("user_id"), data.optLong("expires_in", 0));
        }
        // With no AuthDialogFragment parent, the callback still fires but no success dialog is
        // shown.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof AuthDialogFragment) {
            ((AuthDialogFragment) parentFragment).showActionDialog(
                getContext().getString(R.string.success_register),
                () -> ((AuthDialogFragment) getParentFragment()).showFragment(
                    new SignInWithAccountFragment(), 
                    SignInWithAccountFragment.TAG, 
                    false
                )
            );
        }
    }
}
