/*
 * Drives the sign-in flows end to end under Robolectric through helpers inherited from
 * AuthTestSupport: guest play, account sign-in with the save-password box, empty-field and
 * credential errors, an answer that arrives after the dialog closed, and the close button. Each
 * test opens the dialog first. It then asserts on the recorded events list, the login type and the
 * controller's session state.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.registration.SignInWithAccountFragment;
import vn.jalvania.sdk.auth.entities.enums.LoginType;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AuthTestSupport {

    /**
     * Clicking the game button must swap the page to the account form. The form's root is fetched
     * again after each reopen, because later typing and lookups act on it.
     */
    private View openSignIn() {
        click(page().getView(), R.id.button_game);
        assertTrue(page() instanceof SignInWithAccountFragment);
        return page().getView();
    }

    /**
     * Reads a field's current text. An unfilled field yields "".
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void guestPlaySignsInAGuestAndClosesTheDialog() {
        openAuth();
        click(page().getView(), R.id.button_play_guest);

        // Exactly two events, in order. A sign-in that closes the dialog adds no cancellation.
        assertEquals(Arrays.asList("opened", "login"), events);
        assertEquals(LoginType.GUEST, loginType);
        assertNull(dialog());
        assertTrue(controller.isLogin());
        assertEquals(loginFirst, controller.getUserId());
        // Guest ids carry the "guest_" prefix, and the expiry is compared with the clock in epoch
        // milliseconds.
        assertTrue(controller.getUserId().startsWith("guest_"));
        assertTrue(controller.getTokenExpiry() > System.currentTimeMillis());

        // The same device plays as the same guest again.
        controller.showAuth(activity);
        // A bare showAuth is followed by settle() before the page is read, as with each reopen
        // below.
        settle();
        click(page().getView(), R.id.button_play_guest);
        // A second guest play gives back the same id as the first one.
        assertEquals(loginFirst, controller.getUserId());
    }

    @Test
    public void accountSignInRecordsTheSessionAndSavesThePasswordWhenTicked() throws Exception {
        String phone = newPhone();
        createAccount(phone, "Secret#123");
        openAuth();
        View form = openSignIn();
        type(form, R.id.user_name, phone);
        type(form, R.id.password, "Secret#123");
        ((CheckBox) form.findViewById(R.id.checkbox_save_password)).setChecked(true);
        click(form, R.id.button_login);

        assertEquals(Arrays.asList("opened", "login"), events);
        assertEquals(LoginType.ACCOUNT, loginType);
        assertEquals(phone, loginFirst);
        assertNull(dialog());
        assertTrue(controller.isLogin());
        assertEquals(phone, controller.getUserId());
        // The token is checked only for shape: three dot-separated parts, as a JWT has.
        assertEquals(3, controller.getAccessToken().split("\\.").length);

        // Ticked: the next opening is prefilled. Unticked: the saved password is cleared.
        controller.showAuth(activity);
        settle();
        form = openSignIn();
        assertEquals(phone, text(form, R.id.user_name));
        assertEquals("Secret#123", text(form, R.id.password));
        CheckBox save = form.findViewById(R.id.checkbox_save_password);
        assertTrue(save.isChecked());
        // Unticking and then signing in again is what clears the saved values, as the third
        // opening shows.
        save.setChecked(false);
        click(form, R.id.button_login);

        controller.showAuth(activity);
        settle();
        form = openSignIn();
        assertEquals("", text(form, R.id.user_name));
        assertEquals("", text(form, R.id.password));
        assertFalse(((CheckBox) form.findViewById(R.id.checkbox_save_password)).isChecked());
    }

    @Test
    public void emptyFieldsAWrongPasswordAndAnUnreadableTokenShowTheirErrors() throws Exception {
        String phone = newPhone();
        createAccount(phone, "Secret#123");
        openAuth();
        View form = openSignIn();
        // With both fields empty, one click sets an error on each TextInputLayout.
        click(form, R.id.button_login);
        assertEquals(activity.getString(R.string.error_username_empty),
                ((TextInputLayout) form.findViewById(R.id.layout_user_name)).getError().toString());
        assertEquals(activity.getString(R.string.error_password_empty),
                ((TextInputLayout) form.findViewById(R.id.layout_password)).getError().toString());

        type(form, R.id.user_name, phone);
        type(form, R.id.password, "Wrong#1234");
        click(form, R.id.button_login);
        // A wrong password shows the credentials error and leaves both the session and the events
        // list unchanged.
        assertEquals(activity.getString(R.string.error_invalid_credentials), errorShown());
        assertFalse(controller.isLogin());
        assertEquals(Arrays.asList("opened"), events);

        // A success answer whose access token has no readable payload is not a sign-in.
        ((SignInWithAccountFragment) page()).parseLoginResponse(
                "{\"success\":true,\"statusCode\":200,\"data\":\"{\\\"access_token\\\":\\\"a.b\\\"}\"}");
        // The error is read only after settling, so that it has reached the screen.
        settle();
        assertEquals(activity.getString(R.string.error_parse_user_failed), errorShown());
        assertFalse(controller.isLogin());
        assertEquals(Arrays.asList("opened"), events);
    }

    @Test
    public void anAnswerThatArrivesAfterTheDialogClosedIsDropped() throws Exception {
        openAuth();
        View form = openSignIn();
        SignInWithAccountFragment signIn = page();
        // A task parked on this latch is put on the page's executor ahead of the login. This keeps
        // the request in flight until after the dismissal.
        CountDownLatch inFlight = new CountDownLatch(1);
        signIn.executor.execute(() -> {
            try {
                inFlight.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        type(form, R.id.user_name, newPhone());
        type(form, R.id.password, "Wrong#1234");
        form.findViewById(R.id.button_login).performClick();
        // Dismissing and then idling the main looper completes the close before the request is
        // released.
        dialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        inFlight.countDown();
        // Waits up to 10 seconds for the executor to terminate. The looper is then idled so that
        // any posted answer runs before the asserts.
        signIn.executor.awaitTermination(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the opening is recorded and no session exists, so the late answer had no effect.
        assertEquals(Arrays.asList("opened"), events);
        assertFalse(controller.isLogin());
    }

    @Test
    public void closeButtonCancels() {
        openAuth();
        click(page().getView(), R.id.close_button);

        // Close records "cancelled" after "opened" and removes the dialog.
        assertEquals(Arrays.asList("opened", "cancelled"), events);
        assertNull(dialog());
    }
}
