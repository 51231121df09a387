/*
 * Drives password recovery through the real screens: from the first auth page to the identifier
 * form, the code step, the new-password form and back to sign-in, where the old password no longer
 * works and the new one does. Accounts are made with createAccount and codes read with sentCode,
 * so each test takes a fresh phone from newPhone to keep codes and accounts apart. Every click()
 * settles the looper and the executors, so the assertions after a click see its finished result.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.registration.ChangePasswordFragment;
import app.registration.ConfirmOtpFragment;
import app.registration.ForgotPasswordFragment;
import app.registration.SignInWithAccountFragment;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest extends AuthTestSupport {

    /**
     * Reaches the forgot-password page in two clicks from the first auth page.
     */
    private View openForgotPassword() {
        openAuth();
        click(page().getView(), R.id.button_game);
        click(page().getView(), R.id.button_forgot_password);
        assertTrue(page() instanceof ForgotPasswordFragment);
        return page().getView();
    }

    /** From the forgot-password screen to the OTP step for identifier. */
    private View requestCode(View forgot, String identifier) {
        type(forgot, R.id.edit_text_phone_number, identifier);
        click(forgot, R.id.button_continue);
        assertTrue(page() instanceof ConfirmOtpFragment);
        View otp = page().getView();
        // Asks for the code to be sent; for a known account the page then swaps first_layout for
        // second_layout.
        click(otp, R.id.button_confirm);
        return otp;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads a TextInputLayout's inline error, or null when none is shown.
     */
    private String error(View root, int layoutId) {
        CharSequence error = ((TextInputLayout) root.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Types into whatever page is current, so that page must be the sign-in page; success is read
     * from the controller's session, not from the UI.
     */
    private boolean signsIn(String phone, String password) {
        View signIn = page().getView();
        type(signIn, R.id.user_name, phone);
        type(signIn, R.id.password, password);
        click(signIn, R.id.button_login);
        return controller.isLogin();
    }

    @Test
    public void recoverySetsANewPassword() throws Exception {
        String phone = newPhone();
        createAccount(phone, "Old#Pass123");
        View otp = requestCode(openForgotPassword(), phone);
        // The code step shows the identifier and a 300-second countdown that follows looper time:
        // 2 seconds later it reads 298.
        assertEquals(phone, text(otp, R.id.phone_number));
        assertFalse(otp.findViewById(R.id.first_layout).isShown());
        assertTrue(otp.findViewById(R.id.second_layout).isShown());
        assertTrue(text(otp, R.id.verify_otp_text).contains("300"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(otp, R.id.verify_otp_text).contains("298"));

        View confirm = otp.findViewById(R.id.button_confirm_2);
        // The five-digit "12345" leaves confirm disabled, while the sent code enables it.
        type(otp, R.id.edt_otp, "12345");
        assertFalse(confirm.isEnabled());
        type(otp, R.id.edt_otp, sentCode(phone));
        assertTrue(confirm.isEnabled());
        click(otp, R.id.button_confirm_2);
        // Pressing OK on the success dialog moves on to the change-password page.
        confirmSuccess();

        assertTrue(page() instanceof ChangePasswordFragment);
        View change = page().getView();
        // Both password fields are checked as they are typed, with no submit: "weakpass" is weak,
        // and a repeat one character off is a mismatch.
        type(change, R.id.edt_password, "weakpass");
        assertEquals(activity.getString(R.string.error_password_weak), error(change, R.id.layout_password));
        type(change, R.id.edt_password, "New#Pass456");
        assertNull(error(change, R.id.layout_password));
        type(change, R.id.edt_re_password, "New#Pass457");
        assertEquals(activity.getString(R.string.error_password_mismatch), error(change, R.id.layout_edt_re_password));
        type(change, R.id.edt_re_password, "New#Pass456");
        assertNull(error(change, R.id.layout_edt_re_password));
        click(change, R.id.button_continue);
        confirmSuccess();

        // After the second success dialog the flow lands on account sign-in.
        assertTrue(page() instanceof SignInWithAccountFragment);
        assertFalse(signsIn(phone, "Old#Pass123"));
        assertTrue(signsIn(phone, "New#Pass456"));
    }

    @Test
    public void forgotPasswordChecksTheIdentifier() {
        View forgot = openForgotPassword();
        // An empty identifier, an address with nothing after @, and a five-digit number each get
        // their own message in the error dialog, and the page stays where it is.
        click(forgot, R.id.button_continue);
        assertEquals(activity.getString(R.string.error_username_required), errorShown());
        type(forgot, R.id.edit_text_phone_number, "someone@");
        click(forgot, R.id.button_continue);
        assertEquals(activity.getString(R.string.error_email_invalid), errorShown());
        type(forgot, R.id.edit_text_phone_number, "12345");
        click(forgot, R.id.button_continue);
        assertEquals(activity.getString(R.string.error_phone_invalid), errorShown());
        assertTrue(page() instanceof ForgotPasswordFragment);
    }

    @Test
    public void unknownAccountWrongCodeAndRefusedChangeShowTheirMessages() throws Exception {
        // A phone with no account gets user-not-found, and the code step stays on first_layout.
        View otp = requestCode(openForgotPassword(), newPhone());
        assertEquals(activity.getString(R.string.error_user_not_found), errorShown());
        assertTrue(otp.findViewById(R.id.first_layout).isShown());

        String phone = newPhone();
        createAccount(phone, "Old#Pass123");
        // Back on the identifier form, a second request is made for an account that exists.
        click(otp, R.id.button_back);
        otp = requestCode(page().getView(), phone);
        // Picks a code that differs from the one sent, whatever that was.
        type(otp, R.id.edt_otp, sentCode(phone).equals("000000") ? "111111" : "000000");
        click(otp, R.id.button_confirm_2);
        // Compared as a literal string rather than a resource, so this check breaks if the
        // server's wording changes.
        assertEquals("Mã OTP không chính xác.", errorShown());

        Bundle args = new Bundle();
        // A token the server never issued leads straight to the refused-change path without first
        // verifying a code.
        args.putString("verify_otp_token", "not-a-reset-token");
        ChangePasswordFragment change = new ChangePasswordFragment();
        change.setArguments(args);
        dialog().showFragment(change, ChangePasswordFragment.TAG, true);
        settle();
        type(change.getView(), R.id.edt_password, "New#Pass456");
        type(change.getView(), R.id.edt_re_password, "New#Pass456");
        click(change.getView(), R.id.button_continue);
        assertEquals("The reset session is not valid. Please start again.", errorShown());
    }

    @Test
    public void backAndChangePhoneReturnWithTheIdentifier() throws Exception {
        String phone = newPhone();
        createAccount(phone, "Old#Pass123");
        View otp = requestCode(openForgotPassword(), phone);
        // button_change_phone returns to the identifier form with the identifier still filled in.
        click(otp, R.id.button_change_phone);
        assertTrue(page() instanceof ForgotPasswordFragment);
        assertEquals(phone, text(page().getView(), R.id.edit_text_phone_number));

        // Requests a code again to reach a new code step, this time leaving through button_back,
        // which also keeps the identifier.
        type(page().getView(), R.id.edit_text_phone_number, phone);
        click(page().getView(), R.id.button_continue);
        click(page().getView(), R.id.button_back);
        assertTrue(page() instanceof ForgotPasswordFragment);
        assertEquals(phone, text(page().getView(), R.id.edit_text_phone_number));
    }
}
