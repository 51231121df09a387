/*
 * Signs a user in with a username and password. It binds the sign-in screen, prefills saved
 * credentials from SecureStorage, validates the fields both while typing and on blur, and on Login
 * runs the SDK login on one background thread. The JSON reply returns to the main thread. Success
 * needs a true success flag, status 200 and a user name decoded from the access token. The saved
 * credentials are then written or cleared according to the checkbox, and the controller and the
 * app callback are updated before the parent dialog closes. Failures become a message from
 * mapErrorMessage.
 */
package app.registration;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import app.storage.SecureStorage;
import ui.binding.FragmentSignInWithAccountBinding;
import util2.Utils;
import vn.jalvania.sdk.auth.R;
import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;
import vn.jalvania.sdk.auth.config.JalvaNiaIdConfig;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.enums.LoginType;

public class SignInWithAccountFragment extends LocaleFragment {
    public static final String TAG = SignInWithAccountFragment.class.getName();
    /**
     * There is one worker thread, so repeated Login taps queue their logins to run one after
     * another.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public FragmentSignInWithAccountBinding binding;
    /**
     * These flags turn on blur validation for each field. Each is set on first focus or when a
     * saved value is prefilled, and is never reset.
     */
    public boolean usernameFocused = false;
    public boolean passwordFocused = false;

    public SignInWithAccountFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sign_in_with_account, container, false);
        int viewId;
        LinearLayout buttonBack;
        AppCompatTextView buttonForgotPassword;
        AppCompatTextView buttonLogin;
        AppCompatTextView buttonSignUp;
        CheckBox savePasswordCheckBox;
        TextInputLayout passwordLayout;
        TextInputLayout userNameLayout;
        EditText passwordInput;
        EditText userNameInput;

        // Bind the required views; the id of the first missing one is reported
        if (!(ViewBindings.findChildViewById(view, viewId = R.id.apv_term) != null
                && (buttonBack = ViewBindings.findChildViewById(view, viewId = R.id.button_back)) != null
                && (buttonForgotPassword = ViewBindings.findChildViewById(view,
                        viewId = R.id.button_forgot_password)) != null
                && (buttonLogin = ViewBindings.findChildViewById(view, viewId = R.id.button_login)) != null
                && (buttonSignUp = ViewBindings.findChildViewById(view, viewId = R.id.button_sign_up)) != null
                && (savePasswordCheckBox = ViewBindings.findChildViewById(view,
                        viewId = R.id.checkbox_save_password)) != null
                && (passwordLayout = ViewBindings.findChildViewById(view, viewId = R.id.layout_password)) != null
                && (userNameLayout = ViewBindings.findChildViewById(view, viewId = R.id.layout_user_name)) != null
                && (passwordInput = ViewBindings.findChildViewById(view, viewId = R.id.password)) != null
                && (userNameInput = ViewBindings.findChildViewById(view, viewId = R.id.user_name)) != null)) {
            // Reached when any lookup returns null, including the one for apv_term, which the
            // binding does not keep. viewId then holds the id of that lookup.
            String resourceName = view.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        binding = new FragmentSignInWithAccountBinding((ConstraintLayout) view, buttonBack, buttonForgotPassword,
                buttonLogin, buttonSignUp, savePasswordCheckBox, passwordLayout, userNameLayout, passwordInput,
                userNameInput);

        // The listeners are attached before the saved values are filled in, so the setText calls
        // below pass the prefilled text through the watchers and any errors show at once.
        setupListeners();

        // Load saved username and password from SecureStorage if available
        try {
            // All of this is skipped when storage is not initialized. Any storage error is logged
            // and the form stays empty.
            if (SecureStorage.initialized) {
                String savedUsername = SecureStorage.getInstance().getString("saved_username", "");
                String savedPassword = SecureStorage.getInstance().getString("saved_password", "");
                String savePasswordValue = SecureStorage.getInstance().getString("save_password_enabled", null);
                boolean savePasswordEnabled = false;
                if (savePasswordValue != null) {
                    // Only the text "true", in any letter case, checks the box. A missing or
                    // different value leaves it unchecked.
                    savePasswordEnabled = Boolean.parseBoolean(savePasswordValue);
                }

                // Set checkbox state
                binding.savePasswordCheckBox.setChecked(savePasswordEnabled);

                if (savedUsername != null && !savedUsername.isEmpty()) {
                    binding.userNameInput.setText(savedUsername);
                    usernameFocused = true;
                }
                if (savedPassword != null && !savedPassword.isEmpty()) {
                    binding.passwordInput.setText(savedPassword);
                    passwordFocused = true;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Failed to load saved credentials", e);
        }

        return binding.root;
    }

    /**
     * Called once from onCreateView, after binding is set.
     */
    public final void setupListeners() {
        binding.buttonBack.setOnClickListener(v -> {
            FragmentManager cfm = getChildFragmentManager();
            if (cfm.getBackStackEntryCount() > 1) {
                cfm.popBackStack();
            }
        });

        // The focus listeners validate on blur and the watchers validate on every edit. Both write
        // to the same layouts, so whichever runs last decides the error that is shown.
        binding.userNameInput.setOnFocusChangeListener(this::onUsernameFocusChanged);
        binding.passwordInput.setOnFocusChangeListener(this::onPasswordFocusChanged);

        // Thêm realtime validator
        binding.userNameInput.addTextChangedListener(new SignInUsernameWatcher(this));
        binding.passwordInput.addTextChangedListener(new SignInPasswordWatcher(this));

        binding.buttonForgotPassword.setOnClickListener(v -> {
            AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
            if (dialog != null) {
                // Forgot password and sign up both open their screens through the parent with
                // true, while Back passes false.
                dialog.showFragment(new ForgotPasswordFragment(), ForgotPasswordFragment.TAG, true);
            }
        });

        // Back shows a fresh MainFragment through the parent dialog.
        binding.buttonBack.setOnClickListener(v -> {
            AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
            if (dialog != null) {
                dialog.showFragment(new MainFragment(), MainFragment.TAG, false);
            }
        });

        binding.buttonSignUp.setOnClickListener(v -> {
            AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();
            if (dialog != null) {
                dialog.showFragment(new RegisterFragment(), RegisterFragment.TAG, true);
            }
        });

        binding.buttonLogin.setOnClickListener(this::onLoginClicked);
    }

    /**
     * Only checks that both trimmed fields are non-blank, so the format checks done by the
     * watchers do not block the request. Both fields are checked before returning, so both errors
     * can show at the same time.
     */
    public final void onLoginClicked(View v) {
        String username = binding.userNameInput.getText().toString().trim();
        String password = binding.passwordInput.getText().toString().trim();
        boolean isValid = true;

        // Validate username
        if (username.isEmpty()) {
            binding.userNameLayout.setError(getContext().getString(R.string.error_username_empty));
            isValid = false;
        } else {
            binding.userNameLayout.setError(null);
        }

        // Validate password
        if (password.isEmpty()) {
            binding.passwordLayout.setError(getContext().getString(R.string.error_password_empty));
            isValid = false;
        } else {
            binding.passwordLayout.setError(null);
        }

        // Stop if validation failed
        if (!isValid) {
            return;
        }

        String message = getContext().getString(R.string.loading_default);
        // The loading message is shown only when the parent is an AuthDialogFragment. The request
        // is queued either way.
        if (getParentFragment() instanceof AuthDialogFragment) {
            ((AuthDialogFragment) getParentFragment()).setLoadingMessage(message);
        }
        // The trimmed values are captured here, on the main thread, and passed to the worker.
        executor.execute(() -> performLogin(username, password));
    }

    /**
     * Runs on the executor thread. Sends an empty client id and secret, the scope openid, and the
     * configured server IP, or an empty IP when there is no config or no IP. The raw reply is then
     * posted to the main thread.
     */
    public final void performLogin(String username, String password) {
        String clientId = "";
        String clientSecret = "";
        String scope = "openid";
        JalvaNiaIdConfig config = JalvaNiaIdController.shared().getConfig();
        String serverIp = (config != null && config.getServerIp() != null) ? config.getServerIp() : "";

        boolean debug = JalvaNiaIdController.shared().isDebug();

        String jsonResponse = JalvaNiaIdAuthentication.login(clientId, clientSecret, username, password, scope,
                serverIp, debug);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Handle response on main thread
        mainHandler.post(() -> finishLogin(jsonResponse));
    }

    /**
     * Runs on the main thread. The loading is hidden before parsing, so each outcome below starts
     * with the overlay already gone.
     */
    public final void finishLogin(String jsonResponse) {
        // Hide loading on main thread
        if (getParentFragment() instanceof AuthDialogFragment) {
            ((AuthDialogFragment) getParentFragment()).hideLoading();
        }
        // Then parse response
        parseLoginResponse(jsonResponse);
    }

    /**
     * Messages go through the parent dialog and are skipped when there is none. A null or empty
     * reply and JSON that cannot be parsed both show the parse-error message; other failures go
     * through mapErrorMessage.
     */
    public final void parseLoginResponse(String jsonResponse) {
        JalvaNiaIdController controller = JalvaNiaIdController.shared();
        AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();

        if (jsonResponse == null || jsonResponse.isEmpty()) {
            if (dialog != null) {
                dialog.showErrorDialog(getContext().getString(R.string.error_parse_response));
            }
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonResponse);
            boolean success = json.optBoolean("success", false);
            // Missing fields get defaults: statusCode -1, an empty errorCode and error, and a null
            // data string.
            int statusCode = json.optInt("statusCode", -1);
            String errorCode = json.optString("errorCode", "");
            String errorMessage = json.optString("error", "");
            String dataStr = json.optString("data", null);

            // Check success AND status code 200
            if (success && statusCode == 200) {
                // The data field arrives as a JSON string inside the reply and is parsed a second
                // time here. Text that is not valid JSON throws JSONException, which is handled
                // below.
                JSONObject data = new JSONObject(dataStr);

                String accessToken = data.optString("access_token", "");
                String refreshToken = data.optString("refresh_token", "");
                // The lifetime is in seconds and is 0 when absent.
                int expiredIn = data.optInt("expires_in", 0);
                // The user name stored and reported later comes from the token payload, not from
                // what was typed. An empty result stops the login with an error.
                String tokenUsername = Utils.decodeJwtPayload(accessToken);

                if(TextUtils.isEmpty(tokenUsername)) {
                    if (dialog != null) dialog.showErrorDialog(getContext().getString(R.string.error_parse_user_failed));
                    return;
                }

                // The credentials are read back from the fields after the reply, so they are
                // whatever the fields hold at this moment.
                String username = binding.userNameInput.getText().toString().trim();
                String password = binding.passwordInput.getText().toString().trim();
                boolean isChecked = binding.savePasswordCheckBox.isChecked();
                // A checked box stores the typed pair. An unchecked box removes all three stored
                // keys, so the next visit starts with an empty form.
                if (isChecked) {
                    saveCredentials(username, password);
                } else {
                    try {
                        if (SecureStorage.initialized) {
                            SecureStorage storage = SecureStorage.getInstance();
                            storage.remove("saved_username");
                            storage.remove("saved_password");
                            storage.remove("save_password_enabled");
                            Logger.debug(TAG, "Saved credentials cleared");
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "Failed to clear saved credentials", e);
                    }
                }

                // Post to main thread for UI operations
                if (!isAdded() || getActivity() == null)
                    return;

                // The session update is posted once more and checked again, because the fragment
                // can detach before the posted task runs.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    if (!isAdded() || getActivity() == null)
                        return;

                    // The expiry is an absolute time in milliseconds; for example, expires_in 3600
                    // gives now + 3,600,000. The 1000L keeps the multiplication in long, because
                    // in int it would overflow for values above 2,147,483 seconds.
                    controller.setLoginStatus(true, accessToken, refreshToken, tokenUsername,
                            System.currentTimeMillis() + expiredIn * 1000L);
                    // Notify app with callback
                    if (controller.getOnAuthCallback() != null) {
                        // The app receives the user name from the token together with the typed
                        // password, both tokens, the ACCOUNT login type and the lifetime in
                        // seconds.
                        controller.getOnAuthCallback().onLoginSuccess(tokenUsername, password,
                                accessToken, refreshToken,
                                LoginType.ACCOUNT, expiredIn);
                    }
                    // Hide loading and dismiss dialog
                    if (dialog != null) {
                        dialog.hideLoading();
                        // Closes the whole auth flow, but only after the session is set and the
                        // app has been notified.
                        dialog.dismissAll();
                    }
                });

                return;
            }
            // Map error message - pass errorCode to use correct error message
            String errorMsg = mapErrorMessage(statusCode, errorCode, errorMessage);
            // Show error dialog through parent
            if (dialog != null) {
                dialog.showErrorDialog(errorMsg);
            }

        } catch (JSONException e) {
            if (dialog != null) {
                dialog.showErrorDialog(getContext().getString(R.string.error_parse_response));
            }
        }
    }

    /**
     * The server message wins whenever it is non-empty; the error code and status only choose a
     * local string when it is empty. Known error codes are tried first, then the status. For
     * example, INTERNAL_ERROR with status 500 and no message gives the server-error string, an
     * unknown code with status 429 gives the too-many-requests string, and a missing status (-1)
     * falls to the login-failed string.
     */
    public final String mapErrorMessage(int statusCode, String errorCode, String fallbackMessage) {
        // First check by errorCode (more specific)
        switch (errorCode) {
            case "USERNAME_AND_PASSWORD_REQUIRED":
                return fallbackMessage.isEmpty() ? getContext().getString(R.string.error_username_and_password_required)
                        : fallbackMessage;

            case "USERNAME_PASSWORD_INVALID":
                return fallbackMessage.isEmpty() ? getContext().getString(R.string.error_invalid_credentials) : fallbackMessage;

            case "TOKEN_GENERATION_FAILED":
                return fallbackMessage.isEmpty() ? getContext().getString(R.string.error_generate_token_failed) : fallbackMessage;

            // ACCOUNT_DISABLED shares the locked-account message with status 423.
            case "ACCOUNT_DISABLED":
                return fallbackMessage.isEmpty() ? getContext().getString(R.string.error_account_locked) : fallbackMessage;

            case "INTERNAL_ERROR":
                return fallbackMessage.isEmpty() ? getContext().getString(R.string.error_server_error) : fallbackMessage;
        }

        // Fallback by statusCode
        switch (statusCode) {
            case 0:
                return fallbackMessage.isEmpty() ? getContext().getString(R.string.error_no_connection) : fallbackMessage;

            case 400:
                return fallbackMessage.isEmpty() ? getContext().getString(R.string.error_invalid_info) : fallbackMessage;

            case 403:
                return fallbackMessage.isEmpty() ? getContext().getString(R.string.error_no_permission) : fallbackMessage;

            case 423:
                return fallbackMessage.isEmpty() ? getContext().getString(R.string.error_account_locked) : fallbackMessage;

            case 429:
                return fallbackMessage.isEmpty() ? getContext().getString(R.string.error_too_many_requests) : fallbackMessage;

            // These four statuses share one server-error message.
            case 500:
            case 502:
            case 503:
            case 504:
                return fallbackMessage.isEmpty() ? getContext().getString(R.string.error_server_error) : fallbackMessage;

            default:
                return fallbackMessage.isEmpty() ? getContext().getString(R.string.error_login_failed) : fallbackMessage;
        }
    }

    /**
     * Applies the same rules as SignInUsernameWatcher, but only on blur after the field has had focus
     * or was prefilled.
     */
    public final void onUsernameFocusChanged(View v, boolean hasFocus) {
        // Gaining focus only sets the flag. The checks run the next time the field loses focus.
        if (hasFocus) {
            usernameFocused = true;
        } else if (usernameFocused) {
            String input = binding.userNameInput.getText().toString().trim();
            if (input.isEmpty()) {
                binding.userNameLayout.setError(getContext().getString(R.string.error_username_invalid));
            } else if (input.contains("@")) {
                if (!Utils.isValidEmail(input)) {
                    binding.userNameLayout.setError(getContext().getString(R.string.error_email_invalid));
                } else {
                    binding.userNameLayout.setError(null);
                    binding.userNameLayout.setErrorEnabled(false);
                }
            } else {
                if (!Utils.isValidPhone(input)) {
                    binding.userNameLayout.setError(getContext().getString(R.string.error_phone_invalid));
                } else {
                    binding.userNameLayout.setError(null);
                    binding.userNameLayout.setErrorEnabled(false);
                }
            }
        }
    }

    /**
     * Applies the same rules as SignInPasswordWatcher, but only on blur after the field has had focus
     * or was prefilled.
     */
    public final void onPasswordFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            passwordFocused = true;
        } else if (passwordFocused) {
            String password = binding.passwordInput.getText().toString().trim();
            if (password.isEmpty()) {
                // A blank password shows the empty-password message here, while a blank username
                // shows the invalid-username message.
                binding.passwordLayout.setError(getContext().getString(R.string.error_password_empty));
            } else if (password.length() > 150) {
                // Any non-blank password of at most 150 characters is accepted
                binding.passwordLayout.setError(getContext().getString(R.string.error_password_weak));
            } else {
                binding.passwordLayout.setError(null);
                binding.passwordLayout.setErrorEnabled(false);
            }
        }
    }

    /**
     * Static, and touches only SecureStorage. The enabled flag is stored as the text "true", which
     * onCreateView reads back with Boolean.parseBoolean. Nothing is written when storage is not
     * initialized, and failures are only logged.
     */
    public static void saveCredentials(String username, String password) {
        try {
            if (SecureStorage.initialized) {
                SecureStorage storage = SecureStorage.getInstance();
                storage.putString("saved_username", username);
                storage.putString("saved_password", password);
                storage.putString("save_password_enabled", String.valueOf(true));
                Logger.debug(TAG, "Credentials saved securely");
            }
        } catch (Exception e) {
            Logger.error(TAG, "Failed to save credentials", e);
        }
    }

    /**
     * A login that is already queued still posts its reply to finishLogin on the main thread.
     */
    @Override
    public final void onDestroy() {
        // The worker thread goes with the screen; a request already queued still finishes.
        executor.shutdown();
        super.onDestroy();
    }
}
