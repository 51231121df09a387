/*
 * Drives the first authentication screen, which has three actions. Sign-in opens the account
 * sign-in fragment. Close dismisses the host dialog and reports cancellation. Guest login shows
 * loading, then runs startGuestLogin on a single worker thread. That method derives a device-bound
 * password, makes a blocking guestLogin request and passes the raw reply to
 * handleGuestLoginResponse. The handler parses the JSON and posts every UI change back to the main
 * thread, either storing the session in the shared controller or showing a mapped error message.
 */
package app.registration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import ui.binding.FragmentMainBinding;
import util2.DeviceIdHelper;
import vn.jalvania.sdk.auth.R;
import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;
import vn.jalvania.sdk.auth.config.JalvaNiaIdConfig;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.enums.LoginType;

/**
 * MainFragment là trung tâm điều hướng chính của hệ thống xác thực.
 * <p>
 * Chức năng:
 * <ul>
 *   <li>Cho phép người dùng chọn "chơi ngay" với tài khoản khách.</li>
 *   <li>Cho phép người dùng mở giao diện đăng nhập.</li>
 *   <li>Xử lý đăng nhập khách và chuyển thông tin qua callback (onLoginSuccess).</li>
 *   <li>Hiển thị icon đóng và xử lý sự kiện đóng dialog, gọi callback khi người dùng huỷ xác thực.</li>
 *   <li>Sử dụng View Binding để truy cập các view trong layout.</li>
 * </ul>
 * <p>
 * Fragment này được sử dụng bên trong AuthDialogFragment.
 * </p>
 */

public class MainFragment extends LocaleFragment {

//______________________________Constants__________________________________//

    public static final String TAG = MainFragment.class.getName();

//___________________________________Fields__________________________________//

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

//_________________________________UI___________________________________//

    public FragmentMainBinding binding;

//___________________________________Method__________________________________//

    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // The view is not attached to the container, because onCreateView returns it for the
        // fragment host to attach.
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // Every view the layout requires must be present, otherwise report the missing id
        int id;
        // Only these three views are kept in the binding; the other ids are checked for presence
        // only.
        RelativeLayout signInButton;
        Button playGuestButton;
        ImageButton closeButton;
        // Each lookup assigns id before searching, so when a check fails, id still holds the
        // missing view's id, which the exception below turns into a resource name.
        if ((signInButton = ViewBindings.findChildViewById(view, id = R.id.button_game)) != null
                && ViewBindings.findChildViewById(view, id = R.id.button_login_with_apple) != null
                && ViewBindings.findChildViewById(view, id = R.id.button_login_with_facebook) != null
                && ViewBindings.findChildViewById(view, id = R.id.button_login_with_google) != null
                && (playGuestButton = ViewBindings.findChildViewById(view, id = R.id.button_play_guest)) != null
                && (closeButton = ViewBindings.findChildViewById(view, id = R.id.close_button)) != null
                && ViewBindings.findChildViewById(view, id = R.id.divider_layout) != null
                && ViewBindings.findChildViewById(view, id = R.id.socialLogin) != null
                && ViewBindings.findChildViewById(view, id = R.id.tv_other) != null
                && ViewBindings.findChildViewById(view, id = R.id.tv_sign_in_title) != null
                && ViewBindings.findChildViewById(view, id = R.id.view_divider_left) != null
                && ViewBindings.findChildViewById(view, id = R.id.view_divider_right) != null) {
            // This cast requires the layout root to be a ConstraintLayout.
            binding = new FragmentMainBinding((ConstraintLayout) view, signInButton, playGuestButton, closeButton);

            // Listeners read binding, so it must be assigned before this call.
            setupListeners();

            return binding.root;
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void setupListeners() {

        binding.signInButton.setOnClickListener(v -> {
            AuthDialogFragment host = (AuthDialogFragment) getParentFragment();
            if (host != null) {
                // Passes true, as the forward navigation in ForgotPasswordFragment does, while
                // that fragment's back button passes false.
                host.showFragment(new SignInWithAccountFragment(), SignInWithAccountFragment.TAG,true);
            }
        });

        // Loading is shown on the UI thread before the work is queued. Because the executor has
        // one thread, repeated taps queue requests that run one after another, and each sends its
        // own login.
        binding.playGuestButton.setOnClickListener(v -> {
            AuthDialogFragment host = (AuthDialogFragment) getParentFragment();
            if (host != null) {
                // Hiển thị loading ngay lập tức
                host.setLoadingMessage(getContext().getString(R.string.loading_default));

                // Thực hiện guestLogin trong luồng nền
                executor.execute(this::startGuestLogin);
            }
        });

        // close button: hủy
        binding.closeButton.setOnClickListener(v -> {
            // The cast requires the parent to be an AuthDialogFragment. A null parent skips both
            // the dismiss and the cancellation callback.
            AuthDialogFragment host = (AuthDialogFragment) getParentFragment();
            JalvaNiaIdController controller = JalvaNiaIdController.shared();
            if (host != null) {
                host.dismiss();
                if (controller.getOnAuthCallback() != null) {
                    controller.getOnAuthCallback().onAuthCancelled();
                }
            }
        });
    }

    /**
     * Checks the server errorCode first, so a known code overrides the status. For example, status
     * 500 with ACCOUNT_DISABLED gives the account-locked text, not the server-error text. Unknown
     * codes fall through to the status switch.
     */
    @NonNull
    public final String toErrorMessage(int statusCode, @NonNull String errorCode, @NonNull String rawErr) {
        switch (errorCode) {
            case "USERNAME_PASSWORD_INVALID":
                return getContext().getString(R.string.error_invalid_credentials);

            case "ACCOUNT_DISABLED":
                return getContext().getString(R.string.error_account_locked);
            case "USER_CREATION_FAILED":
                return getContext().getString(R.string.error_user_creation_failed);
            case "ACCOUNT_ALREADY_LINKED":
                return getContext().getString(R.string.error_account_already_linked);
            case "TOKEN_GENERATION_FAILED":
                return getContext().getString(R.string.error_generate_token_failed);
            case "INTERNAL_ERROR":
                return getContext().getString(R.string.error_server_error);
            default:
                break;
        }

        // For each status, non-empty server text in rawErr is returned as is, and the localized
        // fallback is used only when it is empty. For example, 429 with an empty error gives the
        // too-many-requests text, and 418 falls to the default login-failed text.
        switch (statusCode) {
            case 0:
                return rawErr.isEmpty()
                        ? getContext().getString(R.string.error_no_connection)
                        : rawErr;
            case 400:
                return rawErr.isEmpty()
                        ? getContext().getString(R.string.error_invalid_info)
                        : rawErr;
            case 403:
                return rawErr.isEmpty()
                        ? getContext().getString(R.string.error_no_permission)
                        : rawErr;
            case 423:
                return rawErr.isEmpty()
                        ? getContext().getString(R.string.error_account_locked)
                        : rawErr;
            case 429:
                return rawErr.isEmpty()
                        ? getContext().getString(R.string.error_too_many_requests)
                        : rawErr;
            case 500:
            case 502:
            case 503:
            case 504:
                return rawErr.isEmpty()
                        ? getContext().getString(R.string.error_server_error)
                        : rawErr;
            default:
                return rawErr.isEmpty()
                        ? getContext().getString(R.string.error_login_failed)
                        : rawErr;
        }
    }

    /**
     * Called from startGuestLogin on the worker thread, so all view work is posted with
     * runOnUiThread. Each posted block checks isAdded and getActivity again, because the fragment
     * can detach between posting and running.
     */
    public final void handleGuestLoginResponse(String response) {
        JalvaNiaIdController controller = JalvaNiaIdController.shared();
        AuthDialogFragment dialog = (AuthDialogFragment) getParentFragment();

        // An empty or missing reply is shown as a parse error.
        if (response == null || response.isEmpty()) {
            Activity act = getActivity();
            if (act != null && !act.isFinishing()) {
                act.runOnUiThread(() -> {
                    if (!isAdded() || getActivity() == null) return;
                    AuthDialogFragment d = (AuthDialogFragment) getParentFragment();
                    if (d == null) return;
                    d.showErrorDialog(getContext().getString(R.string.error_parse_response));
                });
            }
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            // The defaults apply when fields are missing: success becomes false and statusCode
            // becomes -1, and -1 reaches the default branch of toErrorMessage.
            boolean success = json.optBoolean("success", false);
            int statusCode = json.optInt("statusCode", -1);
            String errorCode = json.optString("errorCode", "");
            String rawErr = json.optString("error", "");
            String rawData = json.optString("data", null);

            Activity activity = getActivity();
            // When the activity is gone or finishing, the result is dropped with no UI change and
            // no callback.
            if (activity == null || activity.isFinishing()) return;

            // Both the flag and status 200 are required, so a success reply with any other status
            // takes the error path.
            if (success && statusCode == 200) {
                JSONObject data = new JSONObject(rawData);
                String username = data.optString("username", "");
                String accessToken = data.optString("access_token", "");
                String refreshToken = data.optString("refresh_token", "");
                // expires_in is read as seconds; a missing value gives 0, which makes the stored
                // expiry the current time.
                int expiresIn = data.optInt("expires_in", 0);
                activity.runOnUiThread(() -> {
                    if (!isAdded() || getActivity() == null) return;
                        AuthDialogFragment d = (AuthDialogFragment) getParentFragment();
                        if (d != null) d.hideLoading();
                        // Built from the username plus a fixed suffix and passed only to the
                        // callback; the controller never receives it.
                        String appPassword = username + "YOUR_GUEST_PASSWORD_SUFFIX";
                        // The 1000L factor makes the product a long so large expiries do not
                        // overflow int; for example, 3600 seconds becomes now plus 3,600,000 ms.
                        // The session is stored before the callback fires and before the dialog is
                        // dismissed.
                        controller.setLoginStatus(true, accessToken, refreshToken, username,
                                System.currentTimeMillis() + expiresIn * 1000L);
                        if (controller.getOnAuthCallback() != null) {
                            controller.getOnAuthCallback().onLoginSuccess(username, appPassword, accessToken, refreshToken, LoginType.GUEST, expiresIn);
                        }
                        if (d != null) d.dismiss();
                    }
                );
            } else {
                // The message is built on the worker thread before posting, so the posted block
                // only displays it.
                String userMsg = toErrorMessage(statusCode, errorCode, rawErr);

                activity.runOnUiThread(() -> {
                    if (!isAdded() || getActivity() == null) return;
                    AuthDialogFragment d = (AuthDialogFragment) getParentFragment();
                    if (d == null) return;

                    d.hideLoading();
                    d.showErrorDialog(userMsg);
                });
            }
        } catch (JSONException e) {
            // Also catches a failure to parse the nested data object in the success branch.
            Activity act = getActivity();
            if (act != null && !act.isFinishing()) {
                act.runOnUiThread(() -> {
                    if (!isAdded() || getActivity() == null) return;
                    AuthDialogFragment d = (AuthDialogFragment) getParentFragment();
                    if (d == null) return;
                    d.showErrorDialog(getContext().getString(R.string.error_parse_response));
                });
            }
        }
    }

    /**
     * Runs on the executor thread and blocks there until guestLogin returns.
     */
    public final void startGuestLogin() {
        JalvaNiaIdConfig config = JalvaNiaIdController.shared().getConfig();
        String deviceId = DeviceIdHelper.getDeviceId(getActivity());
        // Falls back to an empty server address when there is no config or it has no IP.
        String serverIp = "";
        if (config != null && config.getServerIp() != null) {
            serverIp = config.getServerIp();
        }

        // The password is the MD5 hex of the device ID plus a fixed suffix, so the same device
        // always yields the same guest password. getBytes uses the platform default charset.
        String rawSecret = deviceId + "YOUR_GUEST_LOGIN_SALT";
        String password;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(rawSecret.getBytes());
            // Signum 1 reads the digest as positive. toString(16) drops leading zeros, so the loop
            // pads back to 32 hex digits (16 bytes times 2). For example, a digest starting 00 0f
            // loses three leading zeros, which the loop restores.
            BigInteger bi         = new BigInteger(1, digest);
            String     hexPadded  = bi.toString(16);
            while (hexPadded.length() < 32) {
                hexPadded = "0" + hexPadded;
            }
            password = hexPadded;
        } catch (NoSuchAlgorithmException e) {
            // The Java platform requires every implementation to provide MD5, so this branch is
            // not expected in practice.
            throw new RuntimeException("MD5 algorithm not found", e);
        }

        // guestLogin returns the raw response text, which handleGuestLoginResponse then parses.
        String response = JalvaNiaIdAuthentication.guestLogin(
                deviceId,
                password,
                serverIp,
                JalvaNiaIdController.shared().isDebug()
        );

        handleGuestLoginResponse(response);
    }

    @Override
    public final void onDestroy() {
        // The worker thread goes with the screen; a request already queued still finishes.
        executor.shutdown();
        super.onDestroy();
    }
}
