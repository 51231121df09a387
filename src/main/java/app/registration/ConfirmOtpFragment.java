/*
 * Runs the one-time-code step of a password reset inside a parent AuthDialogFragment. onCreateView
 * binds the required views, reads the identifier and step from arguments, and shows either the
 * send-code panel or the code-entry panel with a 300-second countdown. Sending and verifying both
 * run on a single-thread executor, parse the JSON string the SDK call returns, and post back to
 * the UI thread to hide loading, show an error through the parent dialog, or move on. A verified
 * code yields a token that goes, with the identifier, to ChangePasswordFragment; the back and
 * change buttons return to ForgotPasswordFragment with the identifier.
 */
package app.registration;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import ui.binding.FragmentConfirmOtpBinding;
import util2.Utils;
import vn.jalvania.sdk.auth.R;
import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.response.OTPVerificationResponse;

public class ConfirmOtpFragment extends LocaleFragment {
    /**
     * The fully qualified class name, used here as the log tag in every Logger call.
     */
    public static final String TAG = ConfirmOtpFragment.class.getName();
    /**
     * Assigned only in onCreateView once all required views are found, so every other method that
     * touches the UI depends on onCreateView having run first.
     */
    public FragmentConfirmOtpBinding binding;
    /**
     * Filled from the "identifier" argument and left as "" when there are no arguments; the send
     * button refuses to run while it is empty, and verifyOtp sends it with the code.
     */
    public String identifier = ""; // Username cần reset password

    /**
     * Only the exact value "otp" opens the code-entry panel at creation; the default and any other
     * value show the first panel.
     */
    public String step = "input_phone"; // Bước hiện tại: input_phone hoặc otp

    /**
     * One worker thread, so send and verify requests run one at a time in the order they were
     * submitted; onDestroy shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Helper method to create error response JSONObject
    public static JSONObject createErrorResponse(String errorMessage) {
        // Builds a failure object in the shape handleVerifyFailure reads: success false, the
        // message under "error", and statusCode 0, which matches no status case in the error
        // mappers.
        try {
            JSONObject errorResponse = new JSONObject();
            errorResponse.put("success", false);
            errorResponse.put("error", errorMessage);
            errorResponse.put("statusCode", 0);
            return errorResponse;
        } catch (JSONException e) {
            // If building fails, an empty object is returned instead, which the failure handler
            // reads as status 0 with empty "data" and "error".
            Logger.error(TAG, "Error creating error response", e);
            return new JSONObject();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout parameters, and the view
        // becomes the binding root below.
        View view = inflater.inflate(R.layout.fragment_confirm_otp, container, false);

        // Tìm các view bắt buộc của layout; thiếu view nào thì báo lỗi
        int id;
        // Each lookup first stores its id in `id` and breaks out on null, so after a break `id`
        // still holds the first missing view's id for the exception below; the normal path returns
        // from inside the block and never reaches the throw.
        missingId: {
            id = R.id.button_back;
            LinearLayout backLayout = ViewBindings.findChildViewById(view, id);
            if (backLayout == null) {
                break missingId;
            }
            id = R.id.button_change_phone;
            TextView changePhoneButton = ViewBindings.findChildViewById(view, id);
            if (changePhoneButton == null) {
                break missingId;
            }
            id = R.id.button_confirm;
            TextView sendOtpButton = ViewBindings.findChildViewById(view, id);
            if (sendOtpButton == null) {
                break missingId;
            }
            id = R.id.button_confirm_2;
            TextView confirmOtpButton = ViewBindings.findChildViewById(view, id);
            if (confirmOtpButton == null) {
                break missingId;
            }
            id = R.id.edt_otp;
            EditText edtOtp = ViewBindings.findChildViewById(view, id);
            if (edtOtp == null) {
                break missingId;
            }
            id = R.id.first_layout;
            LinearLayout firstLayout = ViewBindings.findChildViewById(view, id);
            if (firstLayout == null) {
                break missingId;
            }
            id = R.id.layout_otp;
            TextInputLayout otpInputLayout = ViewBindings.findChildViewById(view, id);
            if (otpInputLayout == null) {
                break missingId;
            }
            id = R.id.phone_number;
            TextView phoneNumber = ViewBindings.findChildViewById(view, id);
            if (phoneNumber == null) {
                break missingId;
            }
            id = R.id.second_layout;
            LinearLayout secondLayout = ViewBindings.findChildViewById(view, id);
            if (secondLayout == null) {
                break missingId;
            }
            id = R.id.text_confirm;
            TextView textConfirm = ViewBindings.findChildViewById(view, id);
            if (textConfirm == null) {
                break missingId;
            }
            id = R.id.text_confirm_des;
            TextView textConfirmDes = ViewBindings.findChildViewById(view, id);
            if (textConfirmDes == null) {
                break missingId;
            }
            id = R.id.verify_otp_text;
            TextView verifyOtpText = ViewBindings.findChildViewById(view, id);
            if (verifyOtpText == null) {
                break missingId;
            }
            // Reached only when all twelve looked-up views exist; the root view is cast to
            // ConstraintLayout, so the layout's root must be one.
            binding = new FragmentConfirmOtpBinding((ConstraintLayout) view, backLayout, changePhoneButton,
                    sendOtpButton, confirmOtpButton, edtOtp, firstLayout, otpInputLayout, phoneNumber, secondLayout,
                    textConfirm, textConfirmDes, verifyOtpText);

            // Nhận username từ arguments
            Bundle args = getArguments();
            // Without arguments, identifier stays "", step stays "input_phone" and the title texts
            // keep whatever the layout defines.
            if (args != null) {
                // The two-argument getString returns "" when the key is missing, so identifier is
                // never null.
                identifier = args.getString("identifier", "");
                binding.edtPhoneNumber.setText(identifier);
                step = args.getString("step", "input_phone");

                // Cập nhật tiêu đề dựa vào loại username
                if (Utils.isValidEmail(identifier)) {
                    // Username là email
                    binding.tvConfirmDescription.setText(getContext().getString(R.string.title_confirm_email));
                    // The email or phone wording is chosen by Utils.isValidEmail here, while
                    // updateOtpDescription chooses its wording by a plain "@" check.
                    binding.tvConfirmDes.setText(getContext().getString(R.string.desc_confirm_email));

                } else {
                    // Username là số điện thoại
                    binding.tvConfirmDescription.setText(getContext().getString(R.string.title_confirm_phone));
                    binding.tvConfirmDes.setText(getContext().getString(R.string.desc_confirm_phone));
                }
            }

            // Entering directly at the code step skips the send request and applies the same panel
            // switch, input watcher and countdown as onOtpSent.
            if ("otp".equals(step)) { // đang ở bước nhập OTP
                binding.firstLayout.setVisibility(View.GONE);
                binding.secondLayout.setVisibility(View.VISIBLE);

                binding.edtOtp.addTextChangedListener(new ConfirmOtpWatcher(this));

                // Bắt đầu countdown từ 300 giây
                final int[] countdownSeconds = {300};
                binding.verifyOtpText.setVisibility(View.VISIBLE);
                // Draws the 300-second text at once, so the label is filled during the first
                // second before the delayed runnable runs.
                updateOtpDescription(countdownSeconds[0]);

                // Tạo runnable để update countdown mỗi giây
                CountdownRunnable countdownRunnable = new CountdownRunnable(this, countdownSeconds);

                // bắt đầu đếm sau 1 giây
                binding.verifyOtpText.postDelayed(countdownRunnable, 1000);

            } else {
                binding.firstLayout.setVisibility(View.VISIBLE);
                binding.secondLayout.setVisibility(View.GONE);
            }

            // Setup OnClickListener cho các nút
            setupListeners();
            // The root view is returned here; only a missing view lets control fall past the
            // labeled block.
            return binding.rootView;
        }
        // getResourceName turns the last stored id into its resource name; for example, a missing
        // edt_otp view produces a message that names the edt_otp id.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public void updateOtpDescription(int countdownSeconds) {
        // Positive values render the styled countdown, exactly 0 shows the expired text, and
        // negative values leave the label unchanged.
        if (countdownSeconds > 0) {
            // Xác định loại thông tin liên hệ (email hoặc điện thoại)
            String identifierType = identifier.contains("@") ? getContext().getString(R.string.destination_email) : getContext().getString(R.string.destination_phone);
            // Formats the description with the destination wording and the seconds count as its
            // two arguments.
            String fullText = getContext().getString(R.string.desc_confirm_otp, identifierType, countdownSeconds);

            // Tìm vị trí của số trong text để apply styling
            String countdownStr = String.valueOf(countdownSeconds);
            // lastIndexOf styles the final occurrence of the number, so matching digits earlier in
            // the sentence are skipped; if the number is absent, startIndex is -1 and no span is
            // applied.
            int startIndex = fullText.lastIndexOf(countdownStr);
            int endIndex = startIndex + countdownStr.length();

            SpannableStringBuilder spannableString = new SpannableStringBuilder(fullText);
            // With startIndex -1, endIndex would be shorter than the string and start out of
            // range, so the spans are skipped entirely.
            if (startIndex >= 0) {
                // EXCLUSIVE_EXCLUSIVE spans cover exactly the digits; for 300 at index 40 they
                // span 40 to 43.
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The color is resolved with getActivity() as context, so this needs the fragment
                // to be attached.
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.otpCountdown)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            binding.verifyOtpText.setText(spannableString);

        } else if (countdownSeconds == 0) {
            binding.verifyOtpText.setText(getContext().getString(R.string.otp_expired));
        }
    }

    public void setupListeners() {
        // Xử lý nút Back → quay lại ForgotPassword
        binding.backLayout.setOnClickListener(this::onBackClick);

        // Xử lý nút Change Phone
        binding.changePhoneButton.setOnClickListener(this::onChangePhoneClick);

        // Nút xác nhận OTP
        binding.confirmOtpButton.setOnClickListener(v -> {
            // Invalid input stops here with the error shown on the input layout; submitOtp runs
            // the same validation again before sending.
            if (!validateOtpInput()) {
                return;
            }

            submitOtp();
        });

        // Nút gửi lại OTP
        binding.sendOtpButton.setOnClickListener(view -> {
            // Blocks the request when no identifier arrived in the arguments, since the server
            // call needs it.
            if (TextUtils.isEmpty(identifier)) {
                showError(getContext().getString(R.string.error_username_required));
                return;
            }

            // Hiển thị loading dialog
            AuthDialogFragment parentDialog = (AuthDialogFragment) getParentFragment();
            // Without a parent dialog no loading message is shown, and the request still runs.
            if (parentDialog != null) {
                parentDialog.setLoadingMessage(getContext().getString(R.string.loading_default));
            }

            // The network call and JSON parsing run on the executor thread; every UI change below
            // is posted back with runOnUiThread.
            executor.execute(() -> {
                // Passes "" as the first argument, the identifier and the SDK's debug flag, and
                // gets back a JSON string with success, statusCode, data and error fields.
                String forgotPasswordResponse = JalvaNiaIdAuthentication.forgotPassword("", identifier, JalvaNiaIdController.shared().isDebug());

                try {
                    JSONObject resultJson = new JSONObject(forgotPasswordResponse);
                    // opt readers give false, 0 and "" for missing fields, so a sparse response
                    // reaches the failure path with empty values instead of throwing.
                    boolean success = resultJson.optBoolean("success", false);
                    int statusCode = resultJson.optInt("statusCode", 0);
                    String data = resultJson.optString("data", "");
                    String error = resultJson.optString("error", "");

                    // Parse error object from data; if it cannot be parsed, the raw data is used as the message
                    String errorCodeFromData = "";
                    // Starts as the raw data text; when data parses as JSON, both the code and the
                    // message are replaced by its fields, which may be "".
                    String errorMessageFromData = data;
                    if (!data.isEmpty()) {
                        try {
                            JSONObject errorData = new JSONObject(data);
                            errorCodeFromData = errorData.optString("error_code", "");
                            errorMessageFromData = errorData.optString("message", "");
                        } catch (JSONException e) {
                            Logger.error(TAG, "Failed to parse forgot password error data", e);
                        }
                    }

                    // An error_code inside data wins over the top-level error; for data
                    // {"error_code":"OTP_ALREADY_SENT"} and error "Bad Request", finalError is
                    // OTP_ALREADY_SENT.
                    String finalError = errorCodeFromData.isEmpty() ? error : errorCodeFromData;

                    // Check if activity is still valid before updating UI
                    Activity activity = getActivity();
                    // The fragment can detach while the request is running; then getActivity() is
                    // null and all UI work is skipped.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    if (success) {
                        // Success switches to the code-entry panel and starts the countdown on the
                        // UI thread.
                        activity.runOnUiThread(this::onOtpSent);
                    } else {
                        // Check for OTP_ALREADY_SENT error
                        if ("OTP_ALREADY_SENT".equals(finalError)) {
                            // An already-sent code counts as progress: it shows a notice and still
                            // opens the code-entry panel.
                            activity.runOnUiThread(this::onOtpAlreadySent);
                        } else {
                            // The message is built on the worker thread, and only the dialog work
                            // is posted to the UI thread.
                            String errorMsg = getForgotPasswordErrorMessage(statusCode, finalError, errorMessageFromData);
                            activity.runOnUiThread(() -> {
                                // Checked again inside the posted lambda because it runs later,
                                // when the fragment may already be detached.
                                if (!isAdded() || getActivity() == null) return;
                                AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
                                if (dialog != null) {
                                    dialog.hideLoading();
                                }
                                showError(errorMsg);
                            });
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the whole response is not valid JSON; loading is hidden and a
                    // generic parse-error message is shown.
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        if (!isAdded() || getActivity() == null) return;
                        AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
                        if (dialog != null) {
                            dialog.hideLoading();
                        }
                        showError(getContext().getString(R.string.error_parse_response));
                    });
                }
            });
        });
    }

    public void showError(String message) {
        // Every message, error or notice, goes through the parent's error dialog; without a parent
        // dialog the message is not shown.
        AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
        if (dialog != null) {
            dialog.showErrorDialog(message);
        }
    }

    public String getForgotPasswordErrorMessage(int statusCode, String error, String errorMessage) {
        // If error code is not empty, use it for detailed error message
        if (!error.isEmpty()) {
            switch (error) {
                case "USER_NOT_FOUND":
                    return getContext().getString(R.string.error_user_not_found);
                case "OTP_ALREADY_SENT":
                    // In the send handler this code is caught before this method is called, so
                    // this case is reached only when another caller passes it in.
                    return getContext().getString(R.string.otp_sent_message);
                case "ACCOUNT_LOCKED":
                    return getContext().getString(R.string.error_account_locked);
                case "INVALID_PHONE_OR_EMAIL":
                    return getContext().getString(R.string.error_username_invalid);
                case "PHONE_OR_EMAIL_REQUIRED":
                    return getContext().getString(R.string.error_username_empty);
                default:
                    // Use the message from the error data if available, otherwise fall back to status code
                    if (!errorMessage.isEmpty()) {
                        return errorMessage;
                    }
            }
        }

        // If no error code or unrecognized code, use status code
        switch (statusCode) {
            case 400:
                return getContext().getString(R.string.error_invalid_info);
            case 401:
                return getContext().getString(R.string.error_no_permission);
            case 403:
                return getContext().getString(R.string.error_access_denied);
            case 404:
                return getContext().getString(R.string.error_user_not_found);
            case 429:
                return getContext().getString(R.string.error_too_many_requests);
            case 500:
            case 502:
            case 503:
            case 504:
                return getContext().getString(R.string.error_server_error);
            default:
                // Also covers status 0, which the opt readers and createErrorResponse produce when
                // no status is present.
                return getContext().getString(R.string.error_forgot_password_failed);
        }
    }

    /**
     * Posted from the executor through runOnUiThread, so it runs on the UI thread and checks
     * attachment first.
     */
    public void onOtpSent() {
        // Check if fragment is still valid before updating UI
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // Ẩn loading
        AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
        if (dialog != null) {
            // Loading is hidden before the panels change, so the spinner does not stay over the
            // code-entry panel.
            dialog.hideLoading();
        }

        // Chuyển sang bước nhập OTP (hiển thị secondLayout)
        binding.firstLayout.setVisibility(View.GONE);
        binding.secondLayout.setVisibility(View.VISIBLE);

        // Watch OTP input
        binding.edtOtp.addTextChangedListener(new ConfirmOtpWatcher(this));

        // Bắt đầu countdown từ 300 giây
        final int[] countdownSeconds = {300};
        binding.verifyOtpText.setVisibility(View.VISIBLE);
        updateOtpDescription(countdownSeconds[0]);

        CountdownRunnable countdownRunnable = new CountdownRunnable(this, countdownSeconds);

        // Same countdown start as onCreateView's code step: 300 is drawn now, and the first tick
        // comes one second later.
        binding.verifyOtpText.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Same transition as onOtpSent, plus a notice that a code was already sent, shown through the
     * error dialog path.
     */
    public void onOtpAlreadySent() {
        // OTP was already sent, just show message and transition to OTP step
        if (!isAdded() || getActivity() == null) {
            return;
        }

        AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
        if (dialog != null) {
            dialog.hideLoading();
        }

        // Show info message instead of error
        showError(getContext().getString(R.string.otp_sent_message));

        // Transition to OTP step (show secondLayout)
        binding.firstLayout.setVisibility(View.GONE);
        // The first panel is hidden and the code-entry panel is shown, the same switch as in
        // onOtpSent.
        binding.secondLayout.setVisibility(View.VISIBLE);

        // Watch OTP input
        binding.edtOtp.addTextChangedListener(new ConfirmOtpWatcher(this));

        // Start countdown
        final int[] countdownSeconds = {300};
        binding.verifyOtpText.setVisibility(View.VISIBLE);
        updateOtpDescription(countdownSeconds[0]);

        CountdownRunnable countdownRunnable = new CountdownRunnable(this, countdownSeconds);

        binding.verifyOtpText.postDelayed(countdownRunnable, 1000);
    }

    /**
     * The identifier is re-read from the arguments into a local variable, so the field keeps its
     * value, whereas onBackClick writes it back to the field.
     */
    public void onChangePhoneClick(View v) {
        // Quay lại ForgotPassword để nhập lại username
        AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
        // Does nothing when there is no parent dialog to swap fragments or no arguments to carry
        // over.
        if (dialog == null || getArguments() == null) return;

        String identifier = getArguments().getString("identifier", "");

        // Chuyển về ForgotPasswordFragment để nhập lại username
        ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
        Bundle forgotPasswordArgs = new Bundle();
        forgotPasswordArgs.putString("identifier", identifier);
        forgotPasswordFragment.setArguments(forgotPasswordArgs);
        // Passes false as the last argument, unlike the true used when moving on to
        // ChangePasswordFragment.
        dialog.showFragment(forgotPasswordFragment, ForgotPasswordFragment.TAG, false);
    }


    public void onBackClick(View v) {
        // Quay lại ForgotPassword để nhập lại username
        AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
        if (dialog == null || getArguments() == null) return;

        // Restores the field from the arguments before handing it to ForgotPasswordFragment.
        identifier = getArguments().getString("identifier", "");

        // Chuyển về ForgotPasswordFragment để nhập lại username
        ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
        Bundle forgotPasswordArgs = new Bundle();
        forgotPasswordArgs.putString("identifier", identifier);
        forgotPasswordFragment.setArguments(forgotPasswordArgs);
        dialog.showFragment(forgotPasswordFragment, ForgotPasswordFragment.TAG, false);
    }

    /**
     * Updates submit button state based on OTP validation
     * Enables button only when OTP is valid (6 digits)
     */
    public void updateSubmitButton() {
        // Trimmed first, so spaces around a six-digit code do not block the button.
        String otp = binding.edtOtp.getText().toString().trim();
        boolean isOtpValid = validateOtp(otp);

        // Update button state
        binding.confirmOtpButton.setEnabled(isOtpValid);
        // Half opacity marks the disabled state in addition to setEnabled.
        if (isOtpValid) {
            binding.confirmOtpButton.setAlpha(1.0f);
        } else {
            binding.confirmOtpButton.setAlpha(0.5f);
        }
    }

    public boolean validateOtpInput() {
        // Used on submit: unlike validateOtp, empty input here shows the empty-code error instead
        // of clearing it.
        String otp = binding.edtOtp.getText().toString().trim();
        if (TextUtils.isEmpty(otp)) {
            binding.otpInputLayout.setError(getContext().getString(R.string.error_otp_empty));
            return false;
        }

        // Kiểm tra OTP phải là 6 chữ số
        if (otp.length() != 6) {
            binding.otpInputLayout.setError(getContext().getString(R.string.error_otp_invalid));
            return false;
        }

        // \d matches only ASCII digits by default, so "12a456" fails here even though its length
        // is 6.
        if (!otp.matches("\\d{6}")) { // Chỉ chấp nhận 6 chữ số
            binding.otpInputLayout.setError(getContext().getString(R.string.error_otp_invalid));
            return false;
        }

        // Clearing the text and disabling the error removes the space the TextInputLayout reserves
        // for the error line.
        binding.otpInputLayout.setError(null);
        binding.otpInputLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Validates OTP input format
     * Rules:
     * - Must be exactly 6 digits
     * - Only accepts numeric characters
     */
    public boolean validateOtp(String otp) {
        // Empty input clears any error, so an untouched field is not marked red, yet it returns
        // false so the button stays disabled.
        if (otp.isEmpty()) {
            binding.otpInputLayout.setError(null);
            binding.otpInputLayout.setErrorEnabled(false);
            return false;
        }

        // Check minimum length
        if (otp.length() < 6) {
            // Too short, show error
            binding.otpInputLayout.setError(getContext().getString(R.string.error_otp_invalid));
            // Runs while the user is typing, so "123" already shows the error before six
            // characters are entered.
            return false;
        } else if (otp.length() == 6) {
            // Check if all characters are digits
            if (!otp.matches("\\d{6}")) {
                binding.otpInputLayout.setError(getContext().getString(R.string.error_otp_invalid));
                return false;
            }
            // Valid OTP
            binding.otpInputLayout.setError(null);
            binding.otpInputLayout.setErrorEnabled(false);
            // Only this branch returns true: exactly six ASCII digits after trimming.
            return true;
        } else if (otp.length() > 6) {
            binding.otpInputLayout.setError(getContext().getString(R.string.error_otp_invalid));
            // Anything longer than six characters, such as a pasted "1234567", is rejected with
            // the same message.
            return false;
        }

        return false;
    }

    public void submitOtp() {
        // Validate OTP trước khi submit
        if (!validateOtpInput()) {
            return;
        }

        // Show loading
        AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
        // The parent reference is captured on the UI thread and handed to verifyOtp, which runs
        // later on the executor.
        if (dialog != null) {
            dialog.setLoadingMessage(getContext().getString(R.string.loading_default));
        }

        // Gọi API verifyOtp trong background thread
        executor.execute(() -> verifyOtp(dialog));
    }

    /**
     * Runs on the executor thread with the dialog captured in submitOtp, which may be null.
     */
    public void verifyOtp(AuthDialogFragment dialog) {
        try {
            // Get SDK instance and config
            JalvaNiaIdController sdk = JalvaNiaIdController.shared();
            // Returns early when the SDK controller is missing; the finally block still posts the
            // call that hides loading.
            if (sdk == null) {
                handleVerifyFailure(createErrorResponse(getContext().getString(R.string.error_sdk_not_initialized)));
                return;
            }

            boolean isDebugApp = sdk.isDebug();

            // Call SDK verifyOtp API
            String apiResponse = JalvaNiaIdAuthentication.verifyOtp(identifier, binding.edtOtp.getText().toString().trim(), isDebugApp);

            // Parse response
            JSONObject resultJson = new JSONObject(apiResponse);
            // A missing "success" counts as failure, so the full object goes to
            // handleVerifyFailure.
            boolean success = resultJson.optBoolean("success", false);

            // Handle result
            if (success) {
                // Both handlers are called from the worker thread and post their own UI work.
                handleVerifySuccess(resultJson);
            } else {
                handleVerifyFailure(resultJson);
            }

        } catch (JSONException e) {
            // The response was not valid JSON, so a parse-error object is built and handled on the
            // UI thread.
            Logger.error(TAG, "Error parsing OTP verification response", e);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (dialog != null) dialog.hideLoading();
                    handleVerifyFailure(createErrorResponse(getContext().getString(R.string.error_parse_response)));
                });
            }
        } catch (Exception e) {
            // Any other failure from the SDK call or the handlers maps to the server-error text.
            Logger.error(TAG, "Error verifying OTP", e);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (dialog != null) dialog.hideLoading();
                    handleVerifyFailure(createErrorResponse(getContext().getString(R.string.error_server_error)));
                });
            }
        } finally {
            // Runs after every outcome, including the early return; because posts run in order,
            // the hide call comes after any success dialog or error that was posted earlier.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (dialog != null) dialog.hideLoading();
                });
            }
        }
    }

    public void handleVerifySuccess(JSONObject resultJson) {
        try {
            // The "data" field is itself a JSON string whose own "data" field holds the token,
            // which parseVerificationResponse extracts.
            String dataString = resultJson.optString("data", "");
            // Parse verification data from JSON string
            OTPVerificationResponse verificationData = parseVerificationResponse(dataString);
            String verifyOTPToken = verificationData.getVerifyOTPToken();
            // The identifier is read from the on-screen field, which onCreateView filled from the
            // arguments, not from the identifier field.
            String sessionIdentifier = binding.edtPhoneNumber.getText().toString().trim(); // Username cần reset password

            AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
            // The success dialog is posted to the UI thread only when a parent dialog exists and
            // the fragment is attached.
            if (dialog != null && getActivity() != null) {
                // Hiển thị dialog thành công
                getActivity().runOnUiThread(() ->
                        dialog.showActionDialog(getContext().getString(R.string.success_verify_otp), () -> {
                            // Chuyển sang ChangePasswordFragment để đổi mật khẩu mới
                            Bundle bundle = new Bundle();
                            // ChangePasswordFragment receives the token and identifier under the
                            // keys "verify_otp_token" and "phone_or_email".
                            bundle.putString("verify_otp_token", verifyOTPToken);
                            bundle.putString("phone_or_email", sessionIdentifier);

                            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                            changePasswordFragment.setArguments(bundle);
                            // Passes true as the last argument, unlike the false used when going
                            // back to ForgotPasswordFragment.
                            dialog.showFragment(changePasswordFragment, ChangePasswordFragment.TAG, true);
                        }));
            }
        } catch (Exception e) {
            // Any exception while parsing or posting falls back to the parse-error message through
            // the failure path.
            Logger.error(TAG, "Error handling OTP verification success", e);
            // Fallback: Use default error message
            JSONObject errorJson = createErrorResponse(getContext().getString(R.string.error_parse_response));
            handleVerifyFailure(errorJson);
        }
    }

    public void handleVerifyFailure(JSONObject resultJson) {
        try {
            // Missing fields read as 0 and "", so createErrorResponse objects and raw server
            // replies go through the same steps.
            int statusCode = resultJson.optInt("statusCode", 0);
            String data = resultJson.optString("data", "");
            String error = resultJson.optString("error", "");

            // Parse error object từ data hoặc error field
            String errorCode = "";
            // Nếu data không parse được thì dùng nguyên chuỗi data làm thông báo
            String errorMessage = data;

            // Thử parse từ data trước (vì có thể lỗi được trả trong data)
            if (!data.isEmpty()) {
                // The data field is tried first; if it holds JSON, its error_code and message
                // replace the defaults.
                try {
                    JSONObject dataObject = new JSONObject(data);
                    errorCode = dataObject.optString("error_code", "");
                    // A parsed message replaces the raw data text even when it is "".
                    errorMessage = dataObject.optString("message", "");
                } catch (JSONException e) {
                    Logger.error(TAG, "Failed to parse OTP verification error data", e);
                }
            }

            // Nếu không tìm thấy trong data, thử parse từ error field
            if (errorCode.isEmpty() && !error.isEmpty()) {
                // Used only when data gave no code; the top-level error may itself be a JSON
                // object.
                try {
                    JSONObject errorObject = new JSONObject(error);
                    errorCode = errorObject.optString("error_code", "");
                    errorMessage = errorObject.optString("message", "");
                } catch (JSONException e) {
                    // If it is not JSON, the raw error text becomes the code; for error
                    // "INVALID_OTP", the mapping gives the wrong-code text.
                    Logger.error(TAG, "Failed to parse main error object", e);
                    // Không parse được thì dùng nguyên chuỗi error làm mã lỗi
                    errorCode = error;
                }
            }

            // Handle specific error codes from API
            String errorMessageToShow = getVerifyErrorMessage(statusCode, errorCode, errorMessage);

            // The message is mapped on the calling thread, and only showError is posted to the UI
            // thread.
            getActivity().runOnUiThread(() -> showError(errorMessageToShow));

        } catch (Exception e) {
            Logger.error(TAG, "Error handling OTP verification failure", e);
            // Any unexpected failure while reading the response shows the generic verify-failed
            // text.
            getActivity().runOnUiThread(() ->
                    showError(getContext().getString(R.string.error_verify_otp_failed)));
        }
    }

    /**
     * Same precedence as getForgotPasswordErrorMessage, but known codes return inline literal
     * texts, and the status default reuses the forgot-password failure string.
     */
    public String getVerifyErrorMessage(int statusCode, String errorCode, String errorMessage) {
        // Handle OTP verification specific error codes
        if (!errorCode.isEmpty()) {
            switch (errorCode) {
                case "ACCOUNT_LOCKED":
                    return "Tài khoản đã bị khóa. Vui lòng liên hệ hỗ trợ.";
                case "TOO_MANY_ATTEMPTS":
                    return "Quá nhiều lần thử sai. Vui lòng yêu cầu mã OTP mới.";
                case "USER_NOT_FOUND":
                    return "Không tìm thấy người dùng.";
                case "PHONE_OR_EMAIL_REQUIRED":
                    return "Vui lòng nhập số điện thoại hoặc email.";
                case "OTP_NOT_FOUND":
                    return "Không tìm thấy mã OTP. Vui lòng yêu cầu mã mới.";
                case "OTP_EXPIRED":
                    return "Mã OTP đã hết hạn. Vui lòng yêu cầu mã mới.";
                case "INVALID_OTP":
                    return "Mã OTP không chính xác.";
                case "VERIFICATION_FAILED":
                    return "Xác thực thất bại. Vui lòng thử lại.";
                default:
                    // Use the message from the error data if available
                    if (!errorMessage.isEmpty()) {
                        // An unknown code with a non-empty server message shows that message as it
                        // is; with an empty message the status switch decides.
                        return errorMessage;
                    }
            }
        }

        // If no error code or unrecognized code, use status code
        switch (statusCode) {
            case 400:
                return getContext().getString(R.string.error_invalid_info);
            case 401:
                return getContext().getString(R.string.error_no_permission);
            case 403:
                return getContext().getString(R.string.error_access_denied);
            case 404:
                return getContext().getString(R.string.error_user_not_found);
            case 429:
                return getContext().getString(R.string.error_too_many_requests);
            case 500:
            case 502:
            case 503:
            case 504:
                return getContext().getString(R.string.error_server_error);
            default:
                // Covers status 0 and any status not listed above.
                return getContext().getString(R.string.error_forgot_password_failed);
        }
    }

    /**
     * Parses OTP verification response from JSON string
     * Extracts the JWT token that will be used for changePassword API
     */
    public static OTPVerificationResponse parseVerificationResponse(String dataString) {
        // Needs a non-empty string that parses as JSON and has a non-empty "data" value; any other
        // input gives the empty-token object at the end.
        try {
            if (!dataString.isEmpty()) {
                JSONObject dataJson = new JSONObject(dataString);
                if (dataJson.has("data")) {
                    // optString returns the value as text, so a non-string "data" value is turned
                    // into its string form rather than rejected.
                    String jwtToken = dataJson.optString("data", "");
                    if (!jwtToken.isEmpty()) {
                        OTPVerificationResponse verificationData = new OTPVerificationResponse(jwtToken);
                        Logger.debug(TAG, "Successfully extracted JWT token for changePassword API");
                        return verificationData;
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "Error parsing verification data JSON", e);
        }
        // Returned for empty input, a missing or empty token, or unparsable JSON, so callers
        // always get an object to read.
        return new OTPVerificationResponse("");
    }

    @Override
    public final void onDestroy() {
        // The worker thread goes with the screen; a request already queued still finishes.
        executor.shutdown();
        // The worker is shut down in onDestroy, not onDestroyView, so a request still running
        // afterwards relies on its getActivity and isAdded checks.
        super.onDestroy();
    }
}
