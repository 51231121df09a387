/*
 * Holds the SDK settings as public final fields copied one by one from a JalvaNiaIdConfigBuilder,
 * with a getter for each field except enableAppleLogin's twin checks that all read the same
 * values. JalvaNiaIdConfigBuilder.build validates appKey, may fill in dialogSize, and then passes
 * itself to the constructor, so this object only holds whatever the builder held at that moment.
 * Fields are assigned once and never changed here. The Context and enum or DialogSize references
 * are shared with the builder, not copied.
 */
package vn.jalvania.sdk.auth.config;

import android.content.Context;

import vn.jalvania.sdk.auth.entities.enums.DialogSize;
import vn.jalvania.sdk.auth.entities.enums.Environment;
import vn.jalvania.sdk.auth.entities.enums.Language;
import vn.jalvania.sdk.auth.entities.enums.OrientationMode;
import vn.jalvania.sdk.auth.entities.enums.UiMode;

public class JalvaNiaIdConfig {

    /**
     * A config made by build always had a non-null context, because build calls
     * context.getResources() before it reaches the constructor.
     */
    public final Context context;
    /**
     * From build this is never null or empty. Build throws IllegalArgumentException first.
     */
    public final String appKey;
    /**
     * build does not check this, unlike appKey, so it may be null.
     */
    public final String appSecret;

    // Tùy chọn
    public final boolean debugMode;
    /**
     * Defaults to false in the builder. Nothing in this class reads it beyond the getter.
     */
    public final boolean disableExitLogin;

    /**
     * Defaults to 10 in the builder. Nothing here checks for zero or negative values.
     */
    public final int timeoutSeconds;
    public final Environment environment;
    public final Language language;
    public final OrientationMode screenOrientation;
    public final boolean enableAppleLogin;
    public final boolean enableGuestLogin;
    public final boolean enableFaceBookLogin;
    public final boolean enableGoogleLogin;
    public final boolean requireOtp;
    public final boolean enableMaintenanceCheck; // Kiểm tra xem có đang bảo trì hay không

    public final UiMode uiMode;
    /**
     * May be null. build fills it in only when uiMode is DIALOG and no size was set.
     */
    public final DialogSize dialogSize;

    /**
     * The builder gives this no default, so it is null unless the caller sets it.
     */
    public final String serverIp;

    /**
     * Does no validation itself. The appKey check and the derived dialog size happen only when the
     * config comes from build.
     */
    public JalvaNiaIdConfig(JalvaNiaIdConfigBuilder builder) {
        // The assignments run in a different order from the field declarations, but each field is
        // set exactly once, so the order has no effect.
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.debugMode = builder.debugMode;
        this.disableExitLogin = builder.disableExitLogin;
        this.timeoutSeconds = builder.timeoutSeconds;
        this.environment = builder.environment;
        this.language = builder.language;
        this.screenOrientation = builder.screenOrientation;
        this.enableAppleLogin = builder.enableAppleLogin;
        this.enableGuestLogin = builder.enableGuestLogin;
        this.enableFaceBookLogin = builder.enableFaceBookLogin;
        this.enableGoogleLogin = builder.enableGoogleLogin;
        this.uiMode = builder.uiMode;
        this.dialogSize = builder.dialogSize;
        this.requireOtp = builder.requireOtp;
        this.enableMaintenanceCheck = builder.enableMaintenanceCheck;
        this.serverIp = builder.serverIp;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDisableExitLogin() {
        return disableExitLogin;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public UiMode getUiMode() {
        return uiMode;
    }

    public DialogSize getDialogSize() {
        return dialogSize;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Returns the raw builder value with no unit conversion.
     */
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Language getLanguage() {
        return language;
    }

    public OrientationMode getScreenOrientation() {
        return screenOrientation;
    }

    public boolean isEnableGuestLogin() {
        return enableGuestLogin;
    }

    public boolean isRequireOtp() {
        return requireOtp;
    }

    public boolean isEnableAppleLogin() {
        return enableAppleLogin;
    }

    public boolean isEnableFaceBookLogin() {
        return enableFaceBookLogin;
    }

    public boolean isEnableGoogleLogin() {
        return enableGoogleLogin;
    }

    public boolean isEnableMaintenanceCheck() {
        return enableMaintenanceCheck;
    }

    /**
     * May be null. See the field.
     */
    public String getServerIp() {
        return serverIp;
    }
}
