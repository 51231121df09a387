/*
 * Collects SDK settings in mutable public fields and turns them into an immutable
 * JalvaNiaIdConfig. Build rejects a missing appKey and needs a non-null context. When the UI mode
 * is DIALOG and no size is set, build derives a percentage dialog size from screen size and
 * orientation.
 */
package vn.jalvania.sdk.auth.config;

import android.content.Context;
import android.content.res.Configuration;

import vn.jalvania.sdk.auth.entities.enums.DialogSize;
import vn.jalvania.sdk.auth.entities.enums.Environment;
import vn.jalvania.sdk.auth.entities.enums.Language;
import vn.jalvania.sdk.auth.entities.enums.OrientationMode;
import vn.jalvania.sdk.auth.entities.enums.UiMode;

/**
 * Set the public fields directly, starting from the defaults below, then call build to get the
 * config.
 */
public final class JalvaNiaIdConfigBuilder {

    /**
     * Must be set before build, which dereferences it even when uiMode is not DIALOG.
     */
    public Context context;    // Bắt buộc
    public String appKey;      // Bắt buộc
    public String appSecret;

    public UiMode uiMode = UiMode.FULLSCREEN;
    public DialogSize dialogSize;

    public boolean debugMode = false;
    public int timeoutSeconds = 10;
    public Environment environment = Environment.PRO;
    public Language language = Language.ENGLISH;
    public OrientationMode screenOrientation = OrientationMode.AUTO;
    public boolean enableGuestLogin = true;
    public boolean requireOtp = true;
    public boolean disableExitLogin = false;
    public boolean enableAppleLogin = false;
    public boolean enableFaceBookLogin = false;
    public boolean enableGoogleLogin = false;
    public boolean enableMaintenanceCheck = false;
    /**
     * Left null unless the caller sets it.
     */
    public String serverIp;

    // Khởi tạo và tùy chỉnh config cho SDK
    public JalvaNiaIdConfigBuilder() {
    }

    /**
     * Checks appKey first, so an empty or null key fails with IllegalArgumentException before
     * context is touched.
     */
    public JalvaNiaIdConfig build(){
        if (this.appKey == null || this.appKey.isEmpty()) {
            throw new IllegalArgumentException("API Key is required");
        }
        // tự tính dialogSize nếu null
        boolean isTablet = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // An example is a phone in portrait, which gets 0.9 width and 0.4 height. A tablet in
        // landscape gets 0.4 and 0.5. Landscape width is 0.4 for both.
        if (uiMode == UiMode.DIALOG && dialogSize == null) {
            boolean portrait = context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;
            float pctW;
            if (isTablet) {
                pctW = portrait ? 0.5f : 0.4f;
            } else {
                pctW = portrait ? 0.9f : 0.4f;
            }
            float pctH;
            if (isTablet) {
                pctH = portrait ? 0.4f : 0.5f;
            } else {
                pctH = portrait ? 0.4f : 0.9f;
            }
            // Stored back into this builder, so a later build reuses this size even if the
            // orientation has changed.
            dialogSize = new DialogSize.Builder()
                    .percent(pctW, pctH)
                    .build();
        }
        return new JalvaNiaIdConfig(this);
    }

}
