/*
 * Drives the registration form through its real views: live field checks, the custom date picker,
 * sending codes by phone or email under the dialog's cooldown and resend timer, submission, and
 * how server refusals are worded. Each test opens the form with openRegister, which stores the
 * form's root view in form for the helpers. Codes are read back with sentCode from the file named
 * by JALVANIA_OTP_FILE, so tests use fresh phones and addresses from newPhone. Dates are chosen
 * through the dropdowns' click listeners, with the year index counted back from THIS_YEAR.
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

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;

import app.registration.RegisterFragment;
import app.registration.SignInWithAccountFragment;
import ui.binding.AutoCompleteFormBinding;
import vn.jalvania.sdk.auth.ui.common.datepicker.CustomDatePicker;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AuthTestSupport {
    /**
     * The year dropdown counts back from the current year, so index THIS_YEAR - y picks year y:
     * index 0 is this year and index 1 last year.
     */
    private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Root view of the register page, set by openRegister and read by every helper below.
     */
    private View form;

    private RegisterFragment openRegister() {
        openAuth();
        click(page().getView(), R.id.button_game);
        click(page().getView(), R.id.button_sign_up);
        assertTrue(page() instanceof RegisterFragment);
        form = page().getView();
        return page();
    }

    /** As if the 10-second cooldown since the last code had passed. */
    private void passCooldown() {
        // The time lives on the dialog, so one shift clears the cooldown for the phone and email
        // send buttons alike.
        dialog().lastOtpRequestTime -= 10_000;
    }

    /**
     * Picks year, then month, then day, so the day list already fits the chosen month and year
     * when the day is set; month and day are 1-based here but 0-based as indices.
     */
    private static void pick(CustomDatePicker picker, int day, int month, int year) {
        AutoCompleteFormBinding b = picker.binding;
        b.yearDropdown.getOnItemClickListener().onItemClick(null, null, THIS_YEAR - year, 0);
        b.monthDropdown.getOnItemClickListener().onItemClick(null, null, month - 1, 0);
        b.dayDropdown.getOnItemClickListener().onItemClick(null, null, day - 1, 0);
    }

    private String error(int layoutId) {
        CharSequence error = ((TextInputLayout) form.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Returns the text only while the label is visible, so null means no error is shown even if
     * old text remains.
     */
    private String label(int id) {
        TextView view = form.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Fills every field validly for phone, with the code the stand-in sent it. */
    private void fillValidForm(String phone, String password) throws Exception {
        type(form, R.id.edt_full_name, "Nguyen Van An");
        type(form, R.id.edt_phone_number, phone);
        // Sending the code here also starts the resend timer.
        click(form, R.id.btn_send_code_phone);
        type(form, R.id.edt_otp, sentCode(phone));
        // A birth date well over 18 years back, so the age check passes.
        pick(form.findViewById(R.id.custom_date_picker), 15, 6, 1995);
        type(form, R.id.edt_password, password);
        type(form, R.id.edt_re_password, password);
        ((CheckBox) form.findViewById(R.id.checkbox_term)).setChecked(true);
    }

    @Test
    public void registrationCreatesAnAccountThatCanSignIn() throws Exception {
        openRegister();
        String phone = newPhone();
        // The phone channel is the default: its send button shows and the email one does not.
        assertTrue(form.findViewById(R.id.btn_send_code_phone).isShown());
        assertFalse(form.findViewById(R.id.btn_send_code_email).isShown());

        fillValidForm(phone, "Strong#Pass1");
        // Right after a send, the resend button is shown but stays disabled.
        View resend = form.findViewById(R.id.btn_re_send_code);
        assertTrue(resend.isShown());
        assertFalse(resend.isEnabled());
        click(form, R.id.button_sign_up);

        // The register callback reports the phone as user id before the success dialog is
        // dismissed.
        assertEquals(phone, registeredUser);
        assertTrue(events.contains("register"));
        confirmSuccess();
        assertTrue(page() instanceof SignInWithAccountFragment);

        View signIn = page().getView();
        type(signIn, R.id.user_name, phone);
        type(signIn, R.id.password, "Strong#Pass1");
        // Signing in with the new account records the phone as user id and closes the dialog
        // fragment.
        click(signIn, R.id.button_login);
        assertEquals(phone, controller.getUserId());
        assertNull(dialog());
    }

    @Test
    public void emailChannelSendsCodesWithCooldownAndResend() throws Exception {
        openRegister();
        // Choosing email swaps which send button is shown.
        click(form, R.id.radio_verify_email);
        assertTrue(form.findViewById(R.id.btn_send_code_email).isShown());
        assertFalse(form.findViewById(R.id.btn_send_code_phone).isShown());

        click(form, R.id.btn_send_code_email);
        // An empty address is reported inline under the field, while a malformed one goes to the
        // error dialog.
        assertEquals(activity.getString(R.string.error_email_empty), label(R.id.tv_email_error_message));
        type(form, R.id.edt_email, "not-an-email");
        click(form, R.id.btn_send_code_email);
        assertEquals(activity.getString(R.string.error_email_invalid), errorShown());

        // A fresh address keeps the count of sent codes below down to this test's own sends.
        String email = "user" + newPhone() + "@example.com";
        type(form, R.id.edt_email, email);
        click(form, R.id.btn_send_code_email);
        String first = sentCode(email);
        // A second send at once is refused with a wait message, checked only by its opening words.
        click(form, R.id.btn_send_code_email);
        assertTrue(errorShown().startsWith("Vui lòng đợi"));

        View resend = form.findViewById(R.id.btn_re_send_code);
        assertFalse(resend.isEnabled());
        // 61 seconds of looper time enable resend; passCooldown also clears the send cooldown
        // before resending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        passCooldown();
        click(form, R.id.btn_re_send_code);
        // Counts the lines for this address in the code file: two means the first send plus the
        // resend, so the refused send wrote none.
        long sent = Files.readAllLines(Paths.get(System.getenv("JALVANIA_OTP_FILE"))).stream()
                .filter(line -> line.startsWith(email + " ")).count();
        assertEquals(2, sent);
        assertFalse(resend.isEnabled());
        // Both codes sent are six digits.
        assertTrue(first.matches("\\d{6}") && sentCode(email).matches("\\d{6}"));
    }

    @Test
    public void liveChecksShowAndClearTheirErrors() {
        openRegister();
        // Each field is checked on every text change, with no submit: the two-letter "An" fails
        // the name check and a two-word name passes.
        type(form, R.id.edt_full_name, "An");
        assertEquals(activity.getString(R.string.error_full_name_invalid), error(R.id.layout_full_name));
        type(form, R.id.edt_full_name, "Nguyen An");
        assertNull(error(R.id.layout_full_name));

        type(form, R.id.edt_phone_number, "12345");
        // Phone, code and email errors sit in separate labels rather than in TextInputLayout
        // errors, hence label() here.
        assertEquals(activity.getString(R.string.error_phone_invalid), label(R.id.tv_phone_error_message));
        type(form, R.id.edt_phone_number, "0912345678");
        assertNull(label(R.id.tv_phone_error_message));

        type(form, R.id.edt_otp, "12a456");
        // A letter in the code is refused.
        assertEquals(activity.getString(R.string.error_otp_invalid), label(R.id.tv_otp_error_message));
        type(form, R.id.edt_otp, "123456");
        assertNull(label(R.id.tv_otp_error_message));

        // Length is checked before strength: "short" is too short, "longenough" is long enough but
        // weak, and "Strong#Pass1" passes.
        type(form, R.id.edt_password, "short");
        assertEquals(activity.getString(R.string.error_password_short), error(R.id.layout_edt_password));
        type(form, R.id.edt_password, "longenough");
        assertEquals(activity.getString(R.string.error_password_weak), error(R.id.layout_edt_password));
        type(form, R.id.edt_password, "Strong#Pass1");
        assertNull(error(R.id.layout_edt_password));

        type(form, R.id.edt_re_password, "Strong#Pass2");
        assertEquals(activity.getString(R.string.error_password_mismatch), error(R.id.layout_edt_re_password));
        type(form, R.id.edt_re_password, "Strong#Pass1");
        assertNull(error(R.id.layout_edt_re_password));

        click(form, R.id.radio_verify_email);
        type(form, R.id.edt_email, "a@b");
        assertEquals(activity.getString(R.string.error_email_invalid), label(R.id.tv_email_error_message));
        type(form, R.id.edt_email, "a@example.com");
        assertNull(label(R.id.tv_email_error_message));
    }

    @Test
    public void datePickerOffersTheDaysOfTheMonthAndReportsErrors() {
        openRegister();
        CustomDatePicker picker = form.findViewById(R.id.custom_date_picker);
        AutoCompleteFormBinding b = picker.binding;

        // January 2000 offers 31 days; switching to February (index 1) gives 29, a leap year, and
        // the chosen day 31 is pulled down to 29.
        pick(picker, 31, 1, 2000);
        assertEquals(31, b.dayDropdown.getAdapter().getCount());
        b.monthDropdown.getOnItemClickListener().onItemClick(null, null, 1, 0);
        assertEquals(29, b.dayDropdown.getAdapter().getCount());
        assertEquals(29, picker.selectedDay);
        // 2001 is not a leap year, so February shrinks to 28 and the shown day follows.
        b.yearDropdown.getOnItemClickListener().onItemClick(null, null, THIS_YEAR - 2001, 0);
        assertEquals(28, b.dayDropdown.getAdapter().getCount());
        assertEquals("28", b.dayDropdown.getText().toString());
        // Index 3 is April, with 30 days.
        b.monthDropdown.getOnItemClickListener().onItemClick(null, null, 3, 0);
        assertEquals(30, b.dayDropdown.getAdapter().getCount());
        assertNull(b.yearLayout.getError());
        assertTrue(picker.isValidDate());

        // Index 1 is last year, too young: the year field shows the minimum-age error for 18 and
        // getSelectedDate returns null.
        b.yearDropdown.getOnItemClickListener().onItemClick(null, null, 1, 0);
        assertEquals(activity.getString(R.string.error_minimum_age, 18), b.yearLayout.getError().toString());
        assertNull(picker.getSelectedDate());
        // Going back to 1990 clears the error; the third element of getSelectedDate is the year.
        b.yearDropdown.getOnItemClickListener().onItemClick(null, null, THIS_YEAR - 1990, 0);
        assertNull(b.yearLayout.getError());
        assertEquals(1990, picker.getSelectedDate()[2]);
    }

    @Test
    public void formRejectsUnderageWeakAndMismatchedInput() throws Exception {
        openRegister();
        String phone = newPhone();
        fillValidForm(phone, "Strong#Pass1");
        CustomDatePicker picker = form.findViewById(R.id.custom_date_picker);

        // Seventeen years back is under 18: submitting shows the birth-date message at the foot of
        // the form and the age error on the year field.
        pick(picker, 1, 1, THIS_YEAR - 17);
        click(form, R.id.button_sign_up);
        assertEquals(activity.getString(R.string.error_birth_date_required), label(R.id.text_error));
        assertEquals(activity.getString(R.string.error_minimum_age, 18), picker.binding.yearLayout.getError().toString());

        pick(picker, 15, 6, 1995);
        // A weak password, even one that matches its repeat, fails the whole form and puts the
        // weak message on the field.
        type(form, R.id.edt_password, "weakpassword");
        type(form, R.id.edt_re_password, "weakpassword");
        click(form, R.id.button_sign_up);
        assertEquals(activity.getString(R.string.error_form_invalid), label(R.id.text_error));
        assertEquals(activity.getString(R.string.error_password_weak), error(R.id.layout_edt_password));

        type(form, R.id.edt_password, "Strong#Pass1");
        type(form, R.id.edt_re_password, "Strong#Pass9");
        // A mismatch is reported on the repeat field.
        click(form, R.id.button_sign_up);
        assertEquals(activity.getString(R.string.error_password_mismatch), error(R.id.layout_edt_re_password));

        type(form, R.id.edt_re_password, "Strong#Pass1");
        ((CheckBox) form.findViewById(R.id.checkbox_term)).setChecked(false);
        // Unchecking the terms alone blocks submit; nothing has been registered through all four
        // attempts.
        click(form, R.id.button_sign_up);
        assertEquals(activity.getString(R.string.error_terms_required), label(R.id.text_error));
        assertFalse(events.contains("register"));
    }

    @Test
    public void serverRejectionsShowTheirMappedMessages() throws Exception {
        String taken = newPhone();
        // Made before the form opens, directly through the authentication calls, so the form meets
        // a phone already taken.
        createAccount(taken, "Strong#Pass1");
        openRegister();
        String phone = newPhone();
        fillValidForm(phone, "Strong#Pass1");

        // A code that surely differs from the one sent is refused with the invalid-code message.
        type(form, R.id.edt_otp, sentCode(phone).equals("000000") ? "111111" : "000000");
        click(form, R.id.button_sign_up);
        assertEquals(activity.getString(R.string.error_otp_invalid), errorShown());

        // Code sent by email, with a phone number another account holds.
        click(form, R.id.radio_verify_email);
        // A phone code was just sent in fillValidForm, so the cooldown is cleared first.
        passCooldown();
        String email = "user" + newPhone() + "@example.com";
        type(form, R.id.edt_email, email);
        click(form, R.id.btn_send_code_email);
        type(form, R.id.edt_otp, sentCode(email));
        // The phone is changed after the email code is entered, so the code is valid and only the
        // phone clashes.
        type(form, R.id.edt_phone_number, taken);
        click(form, R.id.button_sign_up);
        assertEquals(activity.getString(R.string.error_phone_exists), errorShown());

        // Asking a code for a registered phone is refused before any code goes out.
        click(form, R.id.radio_verify_zalo);
        // Cleared again because the email send has just run.
        passCooldown();
        click(form, R.id.btn_send_code_phone);
        assertEquals(activity.getString(R.string.error_user_already_exists), errorShown());
        assertFalse(events.contains("register"));
    }

    @Test
    public void errorCodesAndStatusesMapToMessages() {
        RegisterFragment register = openRegister();
        // Known codes win; 409 and 0 map by status even when a message is given; with 400 a
        // non-empty server message is shown as it is, otherwise the invalid-info text; 418 with no
        // code or message falls back to registration-failed.
        assertEquals(activity.getString(R.string.error_email_exists), register.resolveErrorMessage(409, "EMAIL_EXISTS", "x"));
        assertEquals(activity.getString(R.string.error_password_weak), register.resolveErrorMessage(400, "WEAK_PASSWORD", "x"));
        assertEquals(activity.getString(R.string.error_user_already_exists), register.resolveErrorMessage(409, "", "x"));
        assertEquals("Bad birthday", register.resolveErrorMessage(400, "UNKNOWN", "Bad birthday"));
        assertEquals(activity.getString(R.string.error_invalid_info), register.resolveErrorMessage(400, "", ""));
        assertEquals(activity.getString(R.string.error_no_connection), register.resolveErrorMessage(0, "", "x"));
        assertEquals(activity.getString(R.string.error_registration_failed), register.resolveErrorMessage(418, "", ""));
    }
}
