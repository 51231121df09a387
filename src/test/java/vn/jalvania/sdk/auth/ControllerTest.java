/*
 * Checks the controller by calling it directly rather than through screens: its single instance
 * and credential checks, config setters, dialog sizing per screen, locale switching, the guard
 * errors that showAuth, getUserInfo and changePassword report, and the kept session. Each test
 * gets a fresh controller from start(), since resetProcessState clears the singleton before every
 * test. Callback outcomes are appended to results in arrival order, so assertions compare whole
 * sequences. The user-info test signs in against the server after making an account with
 * createAccount.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import vn.jalvania.example.ExampleRunner;
import vn.jalvania.sdk.auth.callback.OnChangePasswordCallback;
import vn.jalvania.sdk.auth.callback.OnLogoutCallback;
import vn.jalvania.sdk.auth.callback.OnUserInfoCallback;
import vn.jalvania.sdk.auth.config.JalvaNiaIdConfig;
import vn.jalvania.sdk.auth.config.JalvaNiaIdConfigBuilder;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.enums.DialogSize;
import vn.jalvania.sdk.auth.entities.enums.Language;
import vn.jalvania.sdk.auth.entities.enums.UiMode;
import vn.jalvania.sdk.auth.entities.response.UserInfo;
import vn.jalvania.sdk.auth.exceptions.JalvaNiaIdException;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest extends AuthTestSupport {
    /**
     * Each outcome of userInfoCallback and changeCallback is added here as text, in arrival order.
     */
    private final List<String> results = new ArrayList<>();
    private UserInfo userInfo;

    /**
     * The error entry carries both code and message, so a test can check the server's wording as
     * well as the code.
     */
    private final OnUserInfoCallback userInfoCallback = new OnUserInfoCallback() {
        @Override
        public void onUserInfoReceived(UserInfo info) {
            userInfo = info;
            results.add("info");
        }

        @Override
        public void onUserInfoCancelled() {
            results.add("cancelled");
        }

        @Override
        public void onError(JalvaNiaIdException ex) {
            results.add("error " + ex.getCode() + " " + ex.getMessage());
        }
    };

    /**
     * Same pattern for password changes, but its errors record only the code.
     */
    private final OnChangePasswordCallback changeCallback = new OnChangePasswordCallback() {
        @Override
        public void onPasswordChanged() {
            results.add("changed");
        }

        @Override
        public void onPasswordChangeCancelled() {
            results.add("cancelled");
        }

        @Override
        public void onError(JalvaNiaIdException ex) {
            results.add("error " + ex.getCode());
        }
    };

    /**
     * Builds an Activity and initializes on it without giving a validated network, so calls that
     * need the network report 10103 until a test calls ExampleRunner.giveValidatedNetwork().
     */
    private JalvaNiaIdController start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = JalvaNiaIdController.initialize(activity, "client-id", "client-secret");
        return controller;
    }

    /**
     * Requires call to throw JalvaNiaIdException and returns only its code; no exception, or one
     * of another type, fails the test inside assertThrows.
     */
    private static int codeOf(Runnable call) {
        JalvaNiaIdException e = assertThrows(JalvaNiaIdException.class, call::run);
        return e.getCode();
    }

    @Test
    public void initializeKeepsOneInstanceAndRefusesEmptyCredentials() {
        JalvaNiaIdController first = start();
        // A second initialize returns the first instance and ignores the new credentials, as the
        // app key check below confirms.
        assertSame(first, JalvaNiaIdController.initialize(activity, "other", "other"));
        assertSame(first, JalvaNiaIdController.shared());
        assertEquals("client-id", first.getConfig().getAppKey());
        // The controller keeps the application context, not the Activity passed in.
        assertSame(activity.getApplicationContext(), first.getContext());

        // These calls come after an instance already exists, yet still throw, so credentials are
        // checked before the existing singleton is returned: empty id gives 10002 with its
        // localized message, empty secret 10003.
        JalvaNiaIdException e = assertThrows(JalvaNiaIdException.class,
                () -> JalvaNiaIdController.initialize(activity, "", "secret"));
        assertEquals(10002, e.getCode());
        assertEquals(activity.getString(R.string.error_client_id_empty), e.getMessage());
        assertEquals(10003, codeOf(() -> JalvaNiaIdController.initialize(activity, "id", "")));
    }

    @Test
    public void settersReplaceTheConfigThroughBuild2() {
        JalvaNiaIdConfig before = start().getConfig();
        // Each setter returns the controller so they chain, and each swaps in a new config object
        // instead of editing the old one, which is why before still reads debug as false.
        controller.setDebug(true).setEnableGuestLogin(false).setIpMaintenanceCheck("127.0.0.1");
        assertNotSame(before, controller.getConfig());
        assertTrue(controller.isDebug());
        assertFalse(controller.getConfig().isEnableGuestLogin());
        assertEquals("127.0.0.1", controller.getConfig().getServerIp());
        // Settings the setters did not touch, such as the secret, carry over into the new config.
        assertEquals("client-secret", controller.getConfig().getAppSecret());
        assertFalse(before.isDebugMode());

        // Building a config with an empty app key throws IllegalArgumentException, not the SDK's
        // own exception.
        JalvaNiaIdConfigBuilder builder = new JalvaNiaIdConfigBuilder();
        builder.context = activity;
        builder.appKey = "";
        assertThrows(IllegalArgumentException.class, builder::build);

        // With no config, a setter leaves config null instead of building one or throwing.
        controller.config = null;
        controller.setDebug(false);
        assertNull(controller.getConfig());
    }

    /**
     * Applies the Robolectric qualifiers, then switches to DIALOG mode and reads the size chosen
     * for that screen.
     */
    private void assertDialogSize(String qualifiers, float width, float height) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Without this, initialize would hand back the controller made under the previous
        // qualifiers.
        JalvaNiaIdController.instance = null;
        DialogSize size = start().setUiMode(UiMode.DIALOG).getConfig().getDialogSize();
        assertEquals(width, size.widthPercent, 0f);
        assertEquals(height, size.heightPercent, 0f);
    }

    @Test
    public void dialogModeSizesTheDialogForTheScreen() {
        // The default config has no dialog size until DIALOG mode is set.
        assertNull(start().getConfig().getDialogSize());
        // In all four cases the long side gets 0.4, while the short side gets 0.9 on normal
        // screens and 0.5 on xlarge ones; normal portrait, for example, is 0.9 wide by 0.4 high.
        assertDialogSize("normal-port", 0.9f, 0.4f);
        assertDialogSize("normal-land", 0.4f, 0.9f);
        assertDialogSize("xlarge-port", 0.5f, 0.4f);
        assertDialogSize("xlarge-land", 0.4f, 0.5f);
    }

    @Test
    public void setLanguageDisplaySwitchesTheLocale() {
        // Starts from a non-English default so the change is visible; the call sets the JVM-wide
        // default Locale, not only the config.
        Locale.setDefault(new Locale("vi"));
        start().setLanguageDisplay(Language.ENGLISH);
        assertEquals(Language.ENGLISH, controller.getConfig().getLanguage());
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    @Test
    public void showAuthReportsNoNetworkAndNoConfig() {
        // Without a validated network, showAuth reports 10103 through the auth callback and adds
        // no dialog fragment.
        start().setOnAuthCallback(callback);
        controller.showAuth(activity);
        assertEquals(Arrays.asList("error 10103"), events);
        assertNull(dialog());

        ExampleRunner.giveValidatedNetwork();
        // With the network in place but no config, the same call reports 10001 instead.
        controller.config = null;
        controller.showAuth(activity);
        assertEquals(Arrays.asList("error 10103", "error 10001"), events);
    }

    @Test
    public void sessionIsKeptExpiresAndIsCleared() throws Exception {
        start();
        assertFalse(controller.isLogin());
        // One minute ahead, so the session counts as live.
        long expiry = System.currentTimeMillis() + 60_000;
        controller.setLoginStatus(true, "access", "refresh", "user-1", expiry);
        assertTrue(controller.isLogin());
        assertEquals("access", controller.getAccessToken());
        assertEquals("refresh", controller.getRefreshToken());
        assertEquals("user-1", controller.getUserId());
        assertEquals(expiry, controller.getTokenExpiry());
        assertTrue(controller.getLoginTime() > 0);
        assertFalse(controller.isTokenExpired());

        // With an expiry already past, the session reads as expired and is cleared: isLogin turns
        // false, the access token null and the expiry 0.
        controller.setLoginStatus(true, "access", "refresh", "user-1", System.currentTimeMillis() - 1);
        assertTrue(controller.isTokenExpired());
        assertFalse(controller.isLogin());
        assertNull(controller.getAccessToken());
        assertEquals(0, controller.getTokenExpiry());

        controller.setLoginStatus(true, "access", "refresh", "user-1", expiry);
        // A cookie is set so the test can see logout remove it along with the session fields.
        CookieManager.getInstance().setCookie("https://id.example.com", "session=1");
        List<String> logout = new ArrayList<>();
        controller.logout(new OnLogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                logout.add("ok");
            }

            @Override
            public void onError(JalvaNiaIdException ex) {
                logout.add("error");
            }
        });
        // No settle() runs before this check, so the logout callback must have fired before logout
        // returned.
        assertEquals(Arrays.asList("ok"), logout);
        assertFalse(controller.isLogin());
        assertNull(controller.getUserId());
        assertNull(CookieManager.getInstance().getCookie("https://id.example.com"));

        // The device id stays the same across calls and survives logout.
        String deviceId = controller.getDeviceId();
        assertNotNull(deviceId);
        assertEquals(deviceId, controller.getDeviceId());
    }

    @Test
    public void getUserInfoAsksTheServerForTheSignedInAccount() throws Exception {
        // Without a session the call fails with 10800 and the not-logged-in message; no settle()
        // precedes the check, so this error comes back synchronously.
        start().getUserInfo(userInfoCallback);
        assertEquals(Arrays.asList("error 10800 " + activity.getString(R.string.error_user_not_logged_in)), results);

        ExampleRunner.giveValidatedNetwork();
        String phone = newPhone();
        createAccount(phone, "Secret#123");
        // Signs in straight through the authentication class; its reply is JSON whose data field
        // is itself a JSON string, hence the two parses.
        JSONObject data = new JSONObject(new JSONObject(JalvaNiaIdAuthentication.login("", "", phone, "Secret#123",
                "openid", "", false)).getString("data"));
        // The phone number serves as the user id here.
        controller.setLoginStatus(true, data.getString("access_token"), data.getString("refresh_token"), phone,
                System.currentTimeMillis() + 60_000);
        controller.getUserInfo(userInfoCallback);
        // Waits for the request on the controller's executor and the callback posted back to the
        // main thread.
        settle();
        assertEquals("info", results.get(1));
        assertEquals(phone, userInfo.getPhone());
        assertEquals(phone, userInfo.getUsername());
        assertEquals("Test User", userInfo.getFullName());
        // The birthday comes back unpadded: day "1", month "1" and year "1990" given in
        // createAccount read back as "1990-1-1".
        assertEquals("1990-1-1", userInfo.getBirthday());

        // A made-up token is refused by the server with HTTP 401, which reaches the callback as
        // the exception code together with the server's message.
        controller.setLoginStatus(true, "forged.token.value", null, null, System.currentTimeMillis() + 60_000);
        controller.getUserInfo(userInfoCallback);
        settle();
        assertEquals("error 401 The access token is not valid.", results.get(2));
    }

    @Test
    public void changePasswordChecksConfigSessionThenNetwork() {
        start();
        // Each call shows which check wins: no session and no network gives 10800, so the session
        // check runs before the network one.
        controller.changePassword(changeCallback);
        controller.setLoginStatus(true, "access", "refresh", "user-1", System.currentTimeMillis() + 60_000);
        // A session with no network gives 10103.
        controller.changePassword(changeCallback);
        controller.config = null;
        // No config gives 10001 even though the network is still missing, so the config check also
        // runs before the network one.
        controller.changePassword(changeCallback);
        assertEquals(Arrays.asList("error 10800", "error 10103", "error 10001"), results);
    }
}
