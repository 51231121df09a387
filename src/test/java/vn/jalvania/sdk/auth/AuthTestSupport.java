package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.registration.AuthDialogFragment;
import app.storage.SecureStorage;
import util2.DeviceIdHelper;
import vn.jalvania.example.ExampleRunner;
import vn.jalvania.sdk.auth.callback.OnAuthCallback;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.enums.LoginType;
import vn.jalvania.sdk.auth.exceptions.JalvaNiaIdException;

/**
 * What the tests share: a host Activity with a validated network, the SDK opened on it as an app
 * would, the events its OnAuthCallback got, and waits for the SDK's worker threads.
 */
public abstract class AuthTestSupport {
    public final List<String> events = new ArrayList<>();
    public String loginFirst;
    public LoginType loginType;
    public String registeredUser;
    public Activity activity;
    public JalvaNiaIdController controller;

    public final OnAuthCallback callback = new OnAuthCallback() {
        @Override
        public void onLoginSuccess(String username, String password, String accessToken, String refreshToken,
                                   LoginType type, long expiresIn) {
            events.add("login");
            loginFirst = username;
            loginType = type;
        }

        @Override
        public void onRegisterSuccess(String objectID, String email, String userID, long expiresIn) {
            events.add("register");
            registeredUser = userID;
        }

        @Override
        public void onAuthCancelled() {
            events.add("cancelled");
        }

        @Override
        public void onAuthScreenOpened() {
            events.add("opened");
        }

        @Override
        public void onError(JalvaNiaIdException ex) {
            events.add("error " + ex.getCode());
        }
    };

    @Before
    public final void resetProcessState() {
        // Robolectric gives each test a new Application; the SDK's process-wide state goes with it.
        JalvaNiaIdController.instance = null;
        SecureStorage.initialized = false;
        DeviceIdHelper.cachedDeviceId = null;
    }

    /** The host app: initializes the SDK, sets its callback and shows the auth dialog. */
    public void openAuth() {
        ExampleRunner.giveValidatedNetwork();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = JalvaNiaIdController.initialize(activity, "client-id", "client-secret");
        controller.setOnAuthCallback(callback);
        controller.showAuth(activity);
        settle();
    }

    public AuthDialogFragment dialog() {
        return (AuthDialogFragment) activity.getFragmentManager().findFragmentByTag("AUTH_DIALOG");
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T page() {
        return (T) dialog().getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the main looper and waits for the SDK's executors until nothing is left to do. */
    public void settle() {
        for (int round = 0; round < 6; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (controller != null) {
                drain(controller.executor);
            }
            AuthDialogFragment dialog = activity == null ? null : dialog();
            if (dialog != null) {
                drain(dialog.executor);
                Fragment page = dialog.getChildFragmentManager().findFragmentById(R.id.fragment_container);
                if (page != null) {
                    try {
                        drain((ExecutorService) page.getClass().getField("executor").get(page));
                    } catch (ReflectiveOperationException ignored) {
                        // This page runs nothing off the main thread.
                    }
                }
            }
        }
    }

    private static void drain(ExecutorService executor) {
        try {
            executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        view.performClick();
        settle();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public String errorShown() {
        return dialog().errorDialog == null ? null : dialog().errorDialog.message;
    }

    /** Presses OK on the newest success dialog. */
    public void confirmSuccess() {
        Dialog success = ShadowDialog.getLatestDialog();
        assertNotNull(success.findViewById(R.id.button_ok));
        success.findViewById(R.id.button_ok).performClick();
        settle();
    }

    /** A phone number no other test has used in this process. */
    public static String newPhone() {
        return String.format("09%08d", Math.floorMod(UUID.randomUUID().getLeastSignificantBits(), 100_000_000L));
    }

    /** The newest code the stand-in sent to contact. */
    public static String sentCode(String contact) throws Exception {
        String code = null;
        for (String line : Files.readAllLines(Paths.get(System.getenv("JALVANIA_OTP_FILE")))) {
            if (line.startsWith(contact + " ")) {
                code = line.substring(contact.length() + 1);
            }
        }
        assertNotNull("no code sent to " + contact, code);
        return code;
    }

    /** Makes an account through the stand-in, as the registration screen does. */
    public static void createAccount(String phone, String password) throws Exception {
        JalvaNiaIdAuthentication.requestOtpRegister(phone, false);
        String answer = JalvaNiaIdAuthentication.register("Test User", "", phone, "1", "1", "1990",
                sentCode(phone), password, password, "zalo", "", false);
        if (!answer.contains("\"success\":true")) {
            throw new AssertionError(answer);
        }
    }
}
