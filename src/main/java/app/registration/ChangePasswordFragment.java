/*
 * Lets a user set a new password after a reset step. It binds the new-password screen, reads a
 * verify_otp_token from its arguments, and on Continue sends that token with both password fields
 * to the authentication SDK on one background thread. The SDK's JSON reply is parsed on that
 * thread, and the result goes back to the main thread through runIfAttached, which drops it if the
 * fragment or activity is gone. The parent AuthDialogFragment owns the loading overlay, the error
 * and action dialogs, and the screen swaps used for Back and for returning to sign-in after
 * success.
 */
package app.registration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.logging.Logger;
import ui.binding.FragmentNewPasswordBinding;
import vn.jalvania.sdk.auth.R;
import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;

/**
 * Runs inside an AuthDialogFragment, which every handler reaches by casting getParentFragment.
 */
public class ChangePasswordFragment extends LocaleFragment {
    public static final String TAG = ChangePasswordFragment.class.getName();
    /**
     * Set in onCreateView. The listeners and the background task read the input fields through it,
     * so none of them may run before the view is created.
     */
    public FragmentNewPasswordBinding binding;
    /**
     * Stays empty when there are no arguments or the key is absent, and is then sent to the SDK as
     * it is.
     */
    public String otpToken = "";
    /**
     * There is one worker thread, so repeated taps on Continue queue their requests to run one
     * after another, not in parallel.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ChangePasswordFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_password, container, false);
        int viewId;
        LinearLayout buttonBack;
        TextView buttonContinue;
        EditText passwordInput;
        EditText rePasswordInput;
        TextInputLayout rePasswordLayout;
        TextInputLayout passwordLayout;

        // Bind the required views; the id of the first missing one is reported
        if ((buttonBack = ViewBindings.findChildViewById(view, viewId = R.id.button_back)) != null
                && (buttonContinue = ViewBindings.findChildViewById(view, viewId = R.id.button_continue)) != null
                && (passwordInput = ViewBindings.findChildViewById(view, viewId = R.id.edt_password)) != null
                && (rePasswordInput = ViewBindings.findChildViewById(view, viewId = R.id.edt_re_password)) != null
                && (rePasswordLayout = ViewBindings.findChildViewById(view,
                        viewId = R.id.layout_edt_re_password)) != null
                && (passwordLayout = ViewBindings.findChildViewById(view, viewId = R.id.layout_password)) != null
                && ViewBindings.findChildViewById(view, viewId = R.id.text_error) != null) {
            binding = new FragmentNewPasswordBinding((ConstraintLayout) view, buttonBack, buttonContinue, passwordInput,
                    rePasswordInput, rePasswordLayout, passwordLayout);

            // The arguments carry the token from the previous step. The same bundle is reused
            // later when Back rebuilds the OTP screen.
            Bundle arguments = getArguments();
            if (arguments != null) {
                otpToken = arguments.getString("verify_otp_token", "");
                arguments.getString("phone_or_email", "");
            }

            binding.passwordInput.addTextChangedListener(new NewPasswordWatcher(this));
            binding.rePasswordInput.addTextChangedListener(new ConfirmNewPasswordWatcher(this));

            setupListeners();

            return binding.root;
        }
        // getResourceName returns the full package:type/name form, so the message names the exact
        // id that is missing.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Run UI-touching code on main thread only if fragment is still attached.
     */
    public final void runIfAttached(Runnable action) {
        Activity activity = getActivity();
        // This is checked before posting so that no work is sent to an activity that is already
        // finishing.
        if (activity != null && !activity.isFinishing() && isAdded()) {
            activity.runOnUiThread(() -> {
                // This is checked again on the UI thread because the fragment can be detached, or
                // the activity can start finishing, between posting and running. In that case the
                // action is dropped without notice.
                if (!isAdded() || getActivity() == null || getActivity().isFinishing()) return;
                action.run();
            });
        }
    }

    /**
     * Called once from onCreateView after binding is set. Both click handlers run on the main
     * thread.
     */
    public final void setupListeners() {
        binding.buttonBack.setOnClickListener(v -> {
            AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
            if (dialog != null) {
                // Check if we came from OTP or ForgotPassword
                Bundle args = getArguments();
                if (args != null && "verify_otp".equals(args.getString("step"))) {
                    // Came from OTP, go back to ConfirmOtp
                    ConfirmOtpFragment otpFragment = new ConfirmOtpFragment();
                    // Passes this fragment's own bundle, so the OTP screen gets the same keys,
                    // including step and verify_otp_token.
                    otpFragment.setArguments(args);
                    dialog.showFragment(otpFragment, ConfirmOtpFragment.TAG, false);
                } else {
                    // Came from ForgotPassword, go back to ForgotPassword
                    dialog.showFragment(new ForgotPasswordFragment(),
                            ForgotPasswordFragment.TAG, false);
                }
            }
        });

        binding.buttonContinue.setOnClickListener(v -> {
            AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
            if (dialog != null) {
                // The loading message is shown on the main thread before the request is queued.
                // The same dialog reference goes to the worker so that each result path can hide
                // the overlay.
                dialog.setLoadingMessage(getContext().getString(R.string.loading_default));
            }
            // The SDK call and the JSON parsing run off the main thread. Only the follow-up UI
            // work comes back through runIfAttached.
            executor.execute(() -> changePassword(dialog));
        });
    }

    /**
     * Runs on the executor thread. Success is read from the reply's success flag, which defaults
     * to false when absent. A null controller, a reply that cannot be parsed, or any other
     * exception ends in an error dialog instead of a result.
     */
    public final void changePassword(AuthDialogFragment dialog) {
        try {
            JalvaNiaIdController controller = JalvaNiaIdController.shared();
            if (controller == null) {
                String errorMessage = getContext().getString(R.string.error_sdk_not_initialized);
                runIfAttached(() -> {
                    AuthDialogFragment errorDialog = (AuthDialogFragment) getParentFragment();
                    if (errorDialog != null) {
                        errorDialog.showErrorDialog(errorMessage);
                    }
                    // Hides the loading that the Continue click showed, because this path returns
                    // before any result handler can run.
                    if (dialog != null) dialog.hideLoading();
                });
                return;
            }

            // Both fields are trimmed before sending, so " abc " is sent as "abc".
            String password = binding.passwordInput.getText().toString().trim();
            String confirmPassword = binding.rePasswordInput.getText().toString().trim();

            // Call SDK change password
            String jsonResponse = JalvaNiaIdAuthentication.changePassword(
                    controller.getConfig().getAppKey(),
                    otpToken,
                    password,
                    confirmPassword,
                    controller.isDebug()
            );

            // A reply that cannot be parsed throws here and falls to the catch block, which shows
            // the generic error.
            JSONObject response = new JSONObject(jsonResponse);
            boolean success = response.optBoolean("success", false);

            // The whole parsed object is passed on so that the failure branch can read its error
            // field.
            runIfAttached(() -> handleChangeResult(dialog, success, response));

        } catch (Exception e) {
            // Any failure, whether from the SDK call or from parsing, is logged and shown as one
            // generic error dialog.
            Logger.error(TAG, "changePassword error", e);
            runIfAttached(() -> onChangeError(dialog));
        }
    }

    /**
     * Runs on the main thread through runIfAttached. It hides the loading first, then shows one
     * fixed message whatever the cause was.
     */
    public final void onChangeError(AuthDialogFragment dialog) {
        if (dialog != null) {
            dialog.hideLoading();
        }

        String errorMsg = "Có lỗi xảy ra. Vui lòng thử lại";

        AuthDialogFragment errorDialog = (AuthDialogFragment) getParentFragment();
        if (errorDialog != null) {
            errorDialog.showErrorDialog(errorMsg);
        }
    }

    /**
     * Runs on the main thread. The loading is hidden in both outcomes, and success reaches the
     * sign-in screen only through the confirmation dialog.
     */
    public final void handleChangeResult(AuthDialogFragment dialog, boolean success,
                                         JSONObject errorResponse) {
        if (dialog != null) {
            dialog.hideLoading();
        }

        if (success) {
            // Password changed successfully
            if (dialog != null) {
                // The sign-in screen is shown from the dialog's action callback, so nothing
                // navigates until the user acts on the success dialog.
                dialog.showActionDialog(
                        "Đổi mật khẩu thành công",
                        () -> {
                            // Navigate to sign in page after successful password change
                            dialog.showFragment(
                                    new SignInWithAccountFragment(),
                                    SignInWithAccountFragment.TAG,
                                    true
                            );
                        }
                );
            }
        } else {
            // Handle error
            String errorMsg = errorResponse.optString("error", "Đổi mật khẩu thất bại");

            // Show error dialog
            AuthDialogFragment errorDialog = (AuthDialogFragment) getParentFragment();
            // Uses the server's error text when the error key is present. When the key is absent,
            // the fixed failure message is shown instead.
            if (errorDialog != null) {
                errorDialog.showErrorDialog(errorMsg);
            }
        }
    }

    /**
     * A task still running after this point reaches the UI only through runIfAttached, which drops
     * it once the fragment is detached.
     */
    @Override
    public final void onDestroy() {
        // The worker thread goes with the screen; a request already queued still finishes.
        executor.shutdown();
        super.onDestroy();
    }
}
