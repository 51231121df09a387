/*
 * Keeps one process-wide controller that holds the SDK configuration and an authentication
 * callback, and fronts the login screen, password change, logout and user-info requests. The
 * configuration is never edited in place: each setter copies it into a builder, changes one field
 * and builds a replacement config. Login state lives in PreferenceStore as a logged-in flag plus
 * access_token, refresh_token, user_id, login_time and token_expiry entries. isLogin reads that
 * state and clears it when the token is missing or expired. initialize must run first, because
 * shared() returns null until then and most methods fail or return defaults while config is null.
 */
package vn.jalvania.sdk.auth.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import app.logging.Logger;
import app.registration.AuthDialogFragment;
import app.storage.PreferenceStore;
import app.storage.SecureStorage;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import util2.DeviceIdHelper;
import util2.Utils;
import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;
import vn.jalvania.sdk.auth.R;
import vn.jalvania.sdk.auth.callback.OnAuthCallback;
import vn.jalvania.sdk.auth.callback.OnChangePasswordCallback;
import vn.jalvania.sdk.auth.callback.OnLogoutCallback;
import vn.jalvania.sdk.auth.callback.OnUserInfoCallback;
import vn.jalvania.sdk.auth.config.JalvaNiaIdConfig;
import vn.jalvania.sdk.auth.config.JalvaNiaIdConfigBuilder;
import vn.jalvania.sdk.auth.entities.enums.Language;
import vn.jalvania.sdk.auth.entities.enums.OrientationMode;
import vn.jalvania.sdk.auth.entities.enums.UiMode;
import vn.jalvania.sdk.auth.entities.response.UserInfo;
import vn.jalvania.sdk.auth.exceptions.JalvaNiaIdException;

public class JalvaNiaIdController {

    /**
     * Volatile so that the double-checked lock in initialize makes a fully constructed controller
     * visible to other threads; null until the first successful initialize, and shared() hands out
     * this same reference.
     */
    public static volatile JalvaNiaIdController instance;

    /**
     * Replaced wholesale by modifyConfig and updateConfig rather than mutated, so every reader in
     * this class checks it for null before use.
     */
    public JalvaNiaIdConfig config;

    /**
     * The stored callback that showAuth(Activity), handleAuthCancellation and handleAuthError
     * report to; cleanup sets it back to null.
     */
    public OnAuthCallback authCallback;

    /**
     * Runs the server requests that the controller itself makes, off the main thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Keeps the application context rather than the given one, so the long-lived singleton does
     * not hold on to an Activity; debug mode starts off until setDebug changes it.
     */
    public JalvaNiaIdController(Context context, String clientId, String clientSecret) {
        JalvaNiaIdConfigBuilder builder = new JalvaNiaIdConfigBuilder();
        builder.context = context.getApplicationContext();
        builder.appKey = clientId;
        builder.appSecret = clientSecret;
        builder.debugMode = false;
        this.config = builder.build();

        // Initialize SecureStorage immediately to ensure it's ready
        try {
            // Skips a second SecureStorage setup when an earlier construction already did it; any
            // failure in this block is swallowed so the controller is still created.
            if (!SecureStorage.initialized) {
                SecureStorage.initialize(context);
            }
            // Enable logging
            Logger.enabled = true;
        } catch (Exception e) {
            // Initialization failures are ignored here
        }
    }

    /**
     * Checks run in order (null context 10001, empty client id 10002, empty secret 10003) before
     * any instance is touched. A later call never replaces an existing config: initialize("a","b")
     * followed by initialize("c","d") returns the first controller still carrying "a" and "b". The
     * JalvaNiaIdException is rethrown unchecked, so a caller that wants to catch it must catch
     * Exception, since the compiler rejects a catch for a checked type the call does not declare.
     */
    public static JalvaNiaIdController initialize(@NonNull Context context, @NonNull String clientId, @NonNull String clientSecret) {
        try {
            // The @NonNull annotations are not enforced at run time, and this check must come
            // first because the next two messages are read through context.getString.
            if (context == null) {
                throw new JalvaNiaIdException(10001, "Context cannot be null");
            }
            if (TextUtils.isEmpty(clientId)) {
                throw new JalvaNiaIdException(10002, context.getString(R.string.error_client_id_empty));
            }
            if (TextUtils.isEmpty(clientSecret)) {
                throw new JalvaNiaIdException(10003, context.getString(R.string.error_client_secret_empty));
            }

            // Double-checked locking: the unsynchronized read avoids taking the class lock on
            // every call, and the second read inside the lock stops two racing threads from both
            // constructing a controller.
            if (instance == null) {
                synchronized (JalvaNiaIdController.class) {
                    if (instance == null) {
                        instance = new JalvaNiaIdController(context, clientId, clientSecret);
                    }
                }
            } else {
                // An existing controller only gets a fresh config when its config is null;
                // otherwise the new credentials are ignored.
                if (instance.config == null) {
                    JalvaNiaIdConfigBuilder builder = new JalvaNiaIdConfigBuilder();
                    builder.context = context.getApplicationContext();
                    builder.appKey = clientId;
                    builder.appSecret = clientSecret;
                    builder.debugMode = false;
                    instance.config = builder.build();
                }
            }

            return instance;
        } catch (JalvaNiaIdException e) {
            // Rethrown without being declared in the signature
            throw JalvaNiaIdController.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so the original
     * checked exception is thrown unchanged; the declared return type only lets the caller write
     * throw so the compiler sees that branch end, and the method never actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns null until initialize has succeeded once.
     */
    public static JalvaNiaIdController shared() {
        return instance;
    }

    /**
     * Clear all cookies from the app's webview instance
     */
    public static void clearCookies() {
        // removeAllCookies with a null callback runs asynchronously, and flush pushes the cookie
        // store to persistent storage; any exception from the cookie manager is logged and
        // swallowed, so callers never see a failure here.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
            Logger.debug("Tech3CIdController", "Cookies cleared successfully");
        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Error clearing cookies", e);
        }
    }

    // ========== CONFIG HELPERS ==========
    public final JalvaNiaIdConfigBuilder copyConfigBuilder() throws JalvaNiaIdException {
        // Copies every config field into a fresh builder; a field added to the config but not
        // copied here would be reset to the builder default by every modifyConfig call. Throws
        // 10001 when no config exists.
        if (config == null) throw new JalvaNiaIdException(10001, "Config not initialized");
        JalvaNiaIdConfigBuilder builder = new JalvaNiaIdConfigBuilder();
        builder.context = config.getContext();
        builder.appKey = config.getAppKey();
        builder.appSecret = config.getAppSecret();
        builder.uiMode = config.getUiMode();
        builder.dialogSize = config.getDialogSize();
        builder.debugMode = config.isDebugMode();
        builder.timeoutSeconds = config.getTimeoutSeconds();
        builder.environment = config.getEnvironment();
        builder.language = config.getLanguage();
        builder.screenOrientation = config.getScreenOrientation();
        builder.requireOtp = config.isRequireOtp();
        builder.enableGuestLogin = config.isEnableGuestLogin();
        builder.enableAppleLogin = config.isEnableAppleLogin();
        builder.enableFaceBookLogin = config.isEnableFaceBookLogin();
        builder.enableGoogleLogin = config.isEnableGoogleLogin();
        builder.disableExitLogin = config.isDisableExitLogin();
        builder.serverIp = config.getServerIp();
        builder.enableMaintenanceCheck = config.isEnableMaintenanceCheck();
        return builder;
    }

    /**
     * Copy, apply, rebuild, then swap the reference. When config is null the copy throws, the
     * error is only logged and config stays null, so every set... method becomes a no-op; an
     * exception other than JalvaNiaIdException from the modifier escapes to the caller.
     */
    public final void modifyConfig(Consumer<JalvaNiaIdConfigBuilder> modifier) {
        try {
            JalvaNiaIdConfigBuilder builder = copyConfigBuilder();
            modifier.accept(builder);
            this.config = builder.build();
        } catch (JalvaNiaIdException e) {
            Logger.error("Tech3CIdController", "Error updating config", e);
        }
    }

    /**
     * Returns this so the setters can be chained after initialize.
     */
    public JalvaNiaIdController setOnAuthCallback(OnAuthCallback callback) {
        this.authCallback = callback;
        return this;
    }

    public JalvaNiaIdConfig getConfig() {
        return config;
    }

    /**
     * A null argument is ignored; otherwise the whole config, including its context, is replaced
     * without copying any field from the old one.
     */
    public void updateConfig(JalvaNiaIdConfig newConfig) {
        if (newConfig == null) return;
        this.config = newConfig;
    }

    /**
     * Normally the application context stored at construction; null only when config is null.
     */
    public Context getContext() {
        return config != null ? config.getContext() : null;
    }

    /**
     * False while config is null.
     */
    public boolean isDisableExitLogin() {
        return config != null && config.isDisableExitLogin();
    }

    /**
     * Stores the language in the config, then changes the process-wide default Locale and the
     * resources configuration so later string lookups use it. A null language changes nothing, and
     * a language with an empty code updates the config but leaves the locale as it was.
     */
    public JalvaNiaIdController setLanguageDisplay(Language language) {
        if (language == null) return this;
        modifyConfig(builder -> applyLanguage(language, builder));

        Context context = getContext();
        if (context != null && !TextUtils.isEmpty(language.getCode())) {
            try {
                Locale locale = new Locale(language.getCode());
                Locale.setDefault(locale);

                Resources resources = context.getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                // Works on a copy of the current Configuration, so the resources' own
                // configuration is only changed through updateConfiguration.
                Configuration conf = new Configuration(resources.getConfiguration());

                // From Android N the locale goes through setLocale and a configuration context
                // whose application resources are updated; older versions set the locale field and
                // update the existing resources directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    conf.setLocale(locale);
                    Context newContext = context.createConfigurationContext(conf);
                    newContext.getApplicationContext().getResources().updateConfiguration(conf, dm);
                } else {
                    conf.locale = locale;
                    resources.updateConfiguration(conf, dm);
                }
                Logger.debug("Tech3CIdController", "Locale updated to: " + language.getCode());
            } catch (Exception e) {
                // A failure while switching locale is logged only; the language already stored in
                // config stays changed.
                Logger.error("Tech3CIdController", "Error updating locale", e);
            }
        }
        return this;
    }

    public boolean isDebug() {
        // False while config is null.
        return config != null && config.isDebugMode();
    }

    public JalvaNiaIdController setDebug(boolean debug) {
        modifyConfig(builder -> applyDebugMode(debug, builder));
        return this;
    }

    public OrientationMode getOrientation() {
        // Falls back to AUTO while config is null.
        return config != null ? config.getScreenOrientation() : OrientationMode.AUTO;
    }

    public JalvaNiaIdController setOrientation(OrientationMode orientation) {
        // A null orientation is ignored and the current one kept.
        if (orientation == null) return this;
        modifyConfig(builder -> applyOrientation(orientation, builder));
        return this;
    }

    public JalvaNiaIdController setEnableGuestLogin(boolean enable) {
        modifyConfig(builder -> applyEnableGuestLogin(enable, builder));
        return this;
    }

    public JalvaNiaIdController setDisableExitLogin(boolean disable) {
        modifyConfig(builder -> applyDisableExitLogin(disable, builder));
        return this;
    }

    public JalvaNiaIdController setEnableMaintenanceCheck(boolean enable) {
        modifyConfig(builder -> applyMaintenanceCheck(enable, builder));
        return this;
    }

    /**
     * Unlike the enum setters, a null address is not rejected and is written into the config as
     * given.
     */
    public JalvaNiaIdController setIpMaintenanceCheck(String serverIp) {
        modifyConfig(builder -> applyServerIp(serverIp, builder));
        return this;
    }

    public JalvaNiaIdController setRequireOtp(boolean requireOtp) {
        modifyConfig(builder -> applyRequireOtp(requireOtp, builder));
        return this;
    }

    /**
     * Alias for setRequireOtp
     */
    public JalvaNiaIdController setIsRequireOtp(boolean requireOtp) {
        // Same effect as setRequireOtp.
        return setRequireOtp(requireOtp);
    }

    public JalvaNiaIdController setUiMode(UiMode uiMode) {
        // A null mode is ignored.
        if (uiMode == null) return this;
        modifyConfig(builder -> applyUiMode(uiMode, builder));
        return this;
    }

    // ========== CONFIG BUILDER HELPERS ==========
    public static void applyLanguage(Language language, JalvaNiaIdConfigBuilder builder) {
        builder.language = language;
    }

    public static void applyMaintenanceCheck(boolean enable, JalvaNiaIdConfigBuilder builder) {
        builder.enableMaintenanceCheck = enable;
    }

    public static void applyDisableExitLogin(boolean disable, JalvaNiaIdConfigBuilder builder) {
        builder.disableExitLogin = disable;
    }

    public static void applyEnableGuestLogin(boolean enable, JalvaNiaIdConfigBuilder builder) {
        builder.enableGuestLogin = enable;
    }

    public static void applyOrientation(OrientationMode orientation, JalvaNiaIdConfigBuilder builder) {
        builder.screenOrientation = orientation;
    }

    public static void applyDebugMode(boolean debug, JalvaNiaIdConfigBuilder builder) {
        builder.debugMode = debug;
    }

    public static void applyServerIp(String ip, JalvaNiaIdConfigBuilder builder) {
        builder.serverIp = ip;
    }

    public static void applyRequireOtp(boolean requireOtp, JalvaNiaIdConfigBuilder builder) {
        builder.requireOtp = requireOtp;
    }

    public static void applyUiMode(UiMode uiMode, JalvaNiaIdConfigBuilder builder) {
        builder.uiMode = uiMode;
    }

    // ========== AUTHENTICATION ==========
    
    /**
     * Shows the authentication screen using the callback set via setOnAuthCallback
     */
    public void showAuth(Activity activity) {
        // Use the authCallback that was set earlier
        showAuth(activity, authCallback);
    }
    
    /**
     * Shows the authentication screen with an optional callback parameter
     * @param activity The activity context
     * @param authCallback Optional callback for authentication events (can be null)
     */
    public void showAuth(Activity activity, @Nullable OnAuthCallback authCallback) {
        // The parameter shadows the field, so onAuthScreenOpened and errors go only to the
        // callback passed in; nothing is thrown to the caller. A null config gives 10001 and no
        // network gives 10103, while anything else, including a null activity, becomes 10708; a
        // null callback means errors are only logged.
        try {
            if (config == null) {
                throw new JalvaNiaIdException(10001, "Config not initialized");
            }

            // Basic validation - check network connectivity
            if (Utils.isNetworkAvailable(getContext())) {
                // Show the auth popup dialog
                AuthDialogFragment dialogFragment = new AuthDialogFragment();
                // DialogFragment.show commits a fragment transaction that runs later on the main
                // thread, so onAuthScreenOpened below fires before the dialog is actually
                // attached.
                dialogFragment.show(activity.getFragmentManager(), "AUTH_DIALOG");
                
                // Call onAuthScreenOpened immediately after showing the dialog
                if (authCallback != null) {
                    authCallback.onAuthScreenOpened();
                }

                Logger.debug("Tech3CIdController", "Auth screen opened successfully");
            } else {
                throw new JalvaNiaIdException(10103, getContext().getString(R.string.error_network_unavailable));
            }

        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Failed to start auth activity", e);
            if (authCallback != null) {
                // JalvaNiaIdExceptions pass through with their own code. Anything else, such as a
                // failure from the fragment manager, becomes 10708.
                JalvaNiaIdException error = (e instanceof JalvaNiaIdException)
                        ? (JalvaNiaIdException) e
                        : new JalvaNiaIdException(10708, getContext().getString(R.string.str_cannot_open_login));
                authCallback.onError(error);
            }
        }
    }

    // ========== CALLBACK HANDLING ==========

    /**
     * Handle authentication cancellation and notify the callback
     */

    public void handleAuthCancellation(String action, String socialType) {
        // Reports to the stored callback set by setOnAuthCallback, not to a callback passed to
        // showAuth.
        if (authCallback != null) {
            authCallback.onAuthCancelled();
        }

        // Providers other than "jalvania" and "email" get an extra log line. A null socialType skips
        // it.
        if (socialType != null && !socialType.equals("jalvania") && !socialType.equals("email")) {
            Logger.debug("Tech3CIdController", "Social login cancelled for provider: " + socialType);
        }

        Logger.debug("Tech3CIdController", "Auth cancelled: " + action);
    }

    public void handleAuthError(String source, JalvaNiaIdException e) {
        // Like cancellation, the error goes only to the stored callback; it is logged whether or
        // not a callback exists.
        if (authCallback != null) {
            authCallback.onError(e);
        }
        Logger.error("Tech3CIdController", "Auth error in " + source, e);
    }

    // ========== CHANGE PASSWORD ==========

    /**
     * Change password without a callback
     */
    public void changePassword() {
        changePassword(null);
    }

    /**
     * Validates in order: config (10001), login state (10800), then network (10103); other
     * exceptions become 10708. Within this class a success or cancel reaches the callback only
     * through handleChangePasswordResult. Calling isLogin here can clear stored login data as a
     * side effect.
     */
    public void changePassword(@Nullable OnChangePasswordCallback callback) {
        try {
            if (config == null) {
                throw new JalvaNiaIdException(10001, "Config not initialized");
            }

            if (!isLogin()) {
                throw new JalvaNiaIdException(10800, getContext().getString(R.string.error_user_not_logged_in));
            }

            // Basic validation - check network connectivity
            if (Utils.isNetworkAvailable(getContext())) {
                Logger.debug("Tech3CIdController", "Change password activity started successfully");
            } else {
                throw new JalvaNiaIdException(10103, getContext().getString(R.string.error_network_unavailable));
            }

        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Failed to start change password activity", e);
            if (callback != null) {
                JalvaNiaIdException error = (e instanceof JalvaNiaIdException)
                        ? (JalvaNiaIdException) e
                        : new JalvaNiaIdException(10708, getContext().getString(R.string.str_cannot_open_login));
                callback.onError(error);
            }
        }
    }

    /**
     * Handle change password result and call callback
     */

    public void handleChangePasswordResult(boolean success, JalvaNiaIdException error, OnChangePasswordCallback callback) {
        // Success takes priority over an error; with success false and a null error the outcome
        // counts as cancelled, so (false, null, cb) calls onPasswordChangeCancelled.
        if (callback == null) return;

        if (success) {
            callback.onPasswordChanged();
        } else if (error != null) {
            callback.onError(error);
        } else {
            callback.onPasswordChangeCancelled();
        }
    }

    // ========== LOGOUT ==========

    /**
     * Log out by clearing cookies and local login data
     */
    public void logout() {
        logout(null);
    }

    /**
     * clearCookies and clearLoginData both swallow their own exceptions, so the catch below is
     * reached mainly when logging or onLogoutSuccess throws. In that case the callback, having
     * already been told of success, also receives onError with code 10900.
     */
    public void logout(@Nullable OnLogoutCallback callback) {
        Logger.debug("Tech3CIdController", "Starting logout process");
        
        try {
            // Clear cookies from webview instance immediately
            clearCookies();
            
            // Clear any local login data
            clearLoginData();
            
            Logger.debug("Tech3CIdController", "Logout completed successfully");
            
            if (callback != null) {
                callback.onLogoutSuccess();
            }
            
        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Error during logout", e);
            // Still try to clear local data even if the first attempt failed
            try {
                // Repeats both clearing steps once; a failure here is only logged.
                clearCookies();
                clearLoginData();
            } catch (Exception ignored) {
                Logger.error("Tech3CIdController", "Error during cleanup", ignored);
            }
            if (callback != null) {
                callback.onError(new JalvaNiaIdException(10900, "Error occurred during logout: " + e.getMessage()));
            }
        }
    }

    // ========== USER INFO ==========
    
    /**
     * Get user information without a callback
     */
    public void getUserInfo() {
        getUserInfo(null);
    }
    
    /**
     * The same checks as changePassword run on the caller's thread, and failures before dispatch
     * reach the callback on that thread. The access token and debug flag are read here and
     * captured, so the background task uses the values from the moment of the call even if config
     * changes later.
     */
    public void getUserInfo(@Nullable OnUserInfoCallback callback) {
        try {
            if (config == null) {
                throw new JalvaNiaIdException(10001, "Config not initialized");
            }

            if (!isLogin()) {
                throw new JalvaNiaIdException(10800, getContext().getString(R.string.error_user_not_logged_in));
            }

            // Basic validation - check network connectivity
            if (Utils.isNetworkAvailable(getContext())) {
                String accessToken = getAccessToken();
                boolean debug = isDebug();
                // The single-thread executor runs user-info requests one at a time in submission
                // order.
                executor.execute(() -> fetchUserInfo(accessToken, debug, callback));
                Logger.debug("Tech3CIdController", "Get user info request started");
            } else {
                throw new JalvaNiaIdException(10103, getContext().getString(R.string.error_network_unavailable));
            }

        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Failed to start get user info activity", e);
            if (callback != null) {
                JalvaNiaIdException error = (e instanceof JalvaNiaIdException)
                        ? (JalvaNiaIdException) e
                        : new JalvaNiaIdException(10708, getContext().getString(R.string.error_cannot_open_user_info));
                callback.onError(error);
            }
        }
    }

    /**
     * Runs on the executor: asks the server for the account behind the access token, then hands
     * the result to handleUserInfoResult on the main thread.
     */
    public void fetchUserInfo(String accessToken, boolean debug, @Nullable OnUserInfoCallback callback) {
        // Blocks on the network, so it belongs on the executor rather than the main thread. A
        // response with success true builds a UserInfo whose missing fields become empty strings
        // through optString. Otherwise the exception code comes from statusCode (0 when absent)
        // and the message from error, with the localized text used when that is empty:
        // {"success":false,"statusCode":401,"error":""} gives code 401 with the
        // cannot-open-user-info string. Any parse or network exception becomes 10708.
        UserInfo userInfo = null;
        JalvaNiaIdException error = null;
        try {
            JSONObject response = new JSONObject(JalvaNiaIdAuthentication.getUserInfo("", accessToken, debug));
            if (response.optBoolean("success", false)) {
                // data is read as a string and parsed again, which works whether the server sends
                // it as a nested object (optString returns its JSON text) or as a JSON-encoded
                // string.
                JSONObject data = new JSONObject(response.optString("data", "{}"));
                userInfo = new UserInfo(data.optString("user_id"), data.optString("username"),
                        data.optString("full_name"), data.optString("email"), data.optString("phone"),
                        data.optString("birthday"));
            } else {
                String message = response.optString("error", "");
                error = new JalvaNiaIdException(response.optInt("statusCode", 0), message.isEmpty()
                        ? getContext().getString(R.string.error_cannot_open_user_info) : message);
            }
        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Error getting user info", e);
            error = new JalvaNiaIdException(10708, getContext().getString(R.string.error_cannot_open_user_info));
        }
        // The results are copied into effectively final locals because the lambda below cannot
        // capture the reassigned userInfo and error variables.
        boolean success = userInfo != null;
        UserInfo result = userInfo;
        JalvaNiaIdException failure = error;
        // Posting to the main looper means the callback always runs on the UI thread, whichever
        // thread did the fetch.
        new Handler(Looper.getMainLooper()).post(() -> handleUserInfoResult(success, result, failure, callback));
    }

    /**
     * Handle user info result and call callback
     */

    public void handleUserInfoResult(boolean success, UserInfo userInfo, JalvaNiaIdException error, OnUserInfoCallback callback) {
        // Success requires a non-null UserInfo; with neither a result nor an error the outcome is
        // reported as cancelled.
        if (callback == null) return;

        if (success && userInfo != null) {
            callback.onUserInfoReceived(userInfo);
        } else if (error != null) {
            callback.onError(error);
        } else {
            callback.onUserInfoCancelled();
        }
    }

    // ========== LOGIN STATUS MANAGEMENT ==========
    
    /**
     * Check if user is currently logged in
     */
    public boolean isLogin() {
        // Logged in requires the flag, a non-empty access token and an expiry that is zero or
        // still in the future. A token_expiry of 0 means no expiry; with an expiry of 1000 and a
        // current time of 1000 the token already counts as expired because the test is >=. A
        // missing token or an expired one also wipes the stored login data, so this check is not
        // read-only.
        try {
            if (config == null) {
                Logger.debug("Tech3CIdController", "Config not initialized, user not logged in");
                return false;
            }

            PreferenceStore.initialize(config.getContext());
            PreferenceStore preferenceStore = PreferenceStore.getInstance();

            PreferenceStore.ensureInitialized();
            boolean loggedIn;
            // The flag is read straight from the underlying preferences while holding the store's
            // own lock.
            synchronized (preferenceStore.lock) {
                loggedIn = preferenceStore.preferences.getBoolean("is_logged_in", false);
            }
            
            if (!loggedIn) {
                Logger.debug("Tech3CIdController", "User login flag is false");
                return false;
            }
            
            // Check if access token exists
            String accessToken = preferenceStore.getString("access_token");
            if (TextUtils.isEmpty(accessToken)) {
                Logger.debug("Tech3CIdController", "Access token is empty, user not logged in");
                // Clears the stale flag so the next check stops at the flag test.
                setLoginStatus(false, null, null, null);
                return false;
            }
            
            // Check if token has expired
            long expiryTime = preferenceStore.getLong("token_expiry");
            
            if (expiryTime > 0) {
                long currentTime = System.currentTimeMillis();
                if (currentTime >= expiryTime) {
                    Logger.debug("Tech3CIdController", "Access token has expired");
                    setLoginStatus(false, null, null, null);
                    return false;
                }
            }
            
            Logger.debug("Tech3CIdController", "User is logged in with valid token");
            return true;
            
        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Error checking login status", e);
            return false;
        }
    }

    /**
     * Set login status; clears all login data unless logged in with an access token
     */

    public void setLoginStatus(boolean isLoggedIn, @Nullable String accessToken, @Nullable String refreshToken, @Nullable String userId) {
        // Passes an expiry of 0, which the logged-in branch does not write, so any token_expiry
        // saved by an earlier login stays in place and isLogin still tests against it.
        setLoginStatus(isLoggedIn, accessToken, refreshToken, userId, 0);
    }

    /**
     * Set login status with token expiry
     */

    public void setLoginStatus(boolean isLoggedIn, @Nullable String accessToken, @Nullable String refreshToken, @Nullable String userId, long tokenExpiry) {
        // Only isLoggedIn true together with a non-empty access token stores a session; isLoggedIn
        // true with an empty token falls into the clearing branch. An empty refresh token or user
        // id, or a non-positive expiry, leaves the previously stored value untouched instead of
        // overwriting it.
        try {
            if (config == null) {
                Logger.warn("Tech3CIdController", "Config not initialized, cannot set login status");
                return;
            }

            PreferenceStore.initialize(config.getContext());
            PreferenceStore preferenceStore = PreferenceStore.getInstance();
            
            if (isLoggedIn && !TextUtils.isEmpty(accessToken)) {
                preferenceStore.setLoggedIn(true);
                preferenceStore.putString("access_token", accessToken);
                preferenceStore.putLong("login_time", System.currentTimeMillis());
                
                if (!TextUtils.isEmpty(refreshToken)) {
                    preferenceStore.putString("refresh_token", refreshToken);
                }
                if (!TextUtils.isEmpty(userId)) {
                    preferenceStore.putString("user_id", userId);
                }
                if (tokenExpiry > 0) {
                    preferenceStore.putLong("token_expiry", tokenExpiry);
                }
                Logger.debug("Tech3CIdController", "Login status set to true with tokens");
            } else {
                // Clear all login data
                preferenceStore.setLoggedIn(false);
                // Clears the same keys as clearLoginData but leaves the WebView cookies alone.
                preferenceStore.putString("access_token", null);
                preferenceStore.putString("refresh_token", null);
                preferenceStore.putString("user_id", null);
                preferenceStore.putLong("login_time", 0L);
                preferenceStore.putLong("token_expiry", 0L);
                Logger.debug("Tech3CIdController", "Login status cleared");
            }
            
        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Error setting login status", e);
        }
    }

    /**
     * Clear all login data and cookies
     */

    public void clearLoginData() {
        // Resets the flag and every token key to null or 0, then clears cookies; with no config it
        // only warns and leaves everything, cookies included, as it was.
        try {
            if (config == null) {
                Logger.warn("Tech3CIdController", "Config not initialized, cannot clear login data");
                return;
            }

            PreferenceStore.initialize(config.getContext());
            PreferenceStore preferenceStore = PreferenceStore.getInstance();
            
            preferenceStore.setLoggedIn(false);
            preferenceStore.putString("access_token", null);
            preferenceStore.putString("refresh_token", null);
            preferenceStore.putString("user_id", null);
            preferenceStore.putLong("login_time", 0L);
            preferenceStore.putLong("token_expiry", 0L);
            
            // Clear cookies
            clearCookies();
            
            Logger.debug("Tech3CIdController", "All login data cleared");
            
        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Error clearing login data", e);
        }
    }

    /**
     * Get device ID
     */
    public String getDeviceId() throws JalvaNiaIdException {
        // Throws 10001 instead of returning null, unlike the token getters below.
        if (config == null) throw new JalvaNiaIdException(10001, "Config not initialized");
        return DeviceIdHelper.getDeviceId(config.getContext());
    }

    /**
     * Get current access token
     */
    public String getAccessToken() {
        // Returns null both when config is missing and when reading fails, so callers cannot tell
        // those cases apart from a missing token.
        try {
            if (config == null) {
                return null;
            }

            // Initialize PreferenceStore if needed
            PreferenceStore.initialize(config.getContext());
            PreferenceStore preferenceStore = PreferenceStore.getInstance();

            return preferenceStore.getString("access_token");
        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Error getting access token", e);
            return null;
        }
    }

    /**
     * Get current refresh token
     */
    public String getRefreshToken() {
        // Same null-on-failure rule as getAccessToken.
        try {
            if (config == null) {
                return null;
            }

            // Initialize PreferenceStore if needed
            PreferenceStore.initialize(config.getContext());
            PreferenceStore preferenceStore = PreferenceStore.getInstance();
            
            return preferenceStore.getString("refresh_token");
        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Error getting refresh token", e);
            return null;
        }
    }

    /**
     * Get current user ID
     */
    public String getUserId() {
        // Same null-on-failure rule as getAccessToken.
        try {
            if (config == null) {
                return null;
            }

            // Initialize PreferenceStore if needed
            PreferenceStore.initialize(config.getContext());
            PreferenceStore preferenceStore = PreferenceStore.getInstance();
            
            return preferenceStore.getString("user_id");
        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Error getting user ID", e);
            return null;
        }
    }

    /**
     * Get login time
     */
    public long getLoginTime() {
        // Zero means no config, a read failure, or cleared login data.
        try {
            if (config == null) {
                return 0;
            }

            // Initialize PreferenceStore if needed
            PreferenceStore.initialize(config.getContext());
            PreferenceStore preferenceStore = PreferenceStore.getInstance();
            
            return preferenceStore.getLong("login_time");
        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Error getting login time", e);
            return 0;
        }
    }

    /**
     * Get token expiry time
     */
    public long getTokenExpiry() {
        // Zero means no expiry is stored, or config is missing or unreadable.
        try {
            if (config == null) {
                return 0;
            }

            // Initialize PreferenceStore if needed
            PreferenceStore.initialize(config.getContext());
            PreferenceStore preferenceStore = PreferenceStore.getInstance();

            return preferenceStore.getLong("token_expiry");
        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Error getting token expiry", e);
            return 0;
        }
    }

    /**
     * Check if token is expired (without clearing data)
     */
    public boolean isTokenExpired() {
        // Unlike isLogin it ignores the logged-in flag and the token and never clears stored data;
        // an expiry of 0 or less counts as not expired.
        long expiryTime = getTokenExpiry();
        if (expiryTime <= 0) {
            return false; // No expiry time set, assume not expired
        }
        return System.currentTimeMillis() >= expiryTime;
    }

    public OrientationMode orientation() {
        // Same value as getOrientation, including the AUTO fallback.
        return getOrientation();
    }

    /**
     * Only drops the stored auth callback; the config, the singleton instance, the executor and
     * all stored login data stay as they were.
     */
    public void cleanup() {
        try {
            authCallback = null;
            Logger.debug("Tech3CIdController", "JalvaNiaIdController cleanup completed");
        } catch (Exception e) {
            Logger.error("Tech3CIdController", "Error during cleanup", e);
        }
    }

    /**
     * May return null before setOnAuthCallback or after cleanup.
     */
    public OnAuthCallback getOnAuthCallback() {
        return authCallback;
    }
}
