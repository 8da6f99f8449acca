/*
 * Covers the entry path into the app: the school code, the splash redirect, mobile-and-OTP login,
 * and forgot password. Each test starts a screen with Robolectric or through the base class's
 * login and toLogin, then drives it with typed text and clicks. It then checks field errors read
 * through EditText.getError, toasts, which activity starts next, and what was stored. Stored state
 * covers the default preferences, PrefManager and the test server's teacher table and sms list.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.galbeno.newgolden_teacher_newdemo.Activity.ForgetPasswordActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.LoginActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.SchoolVerificationActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.SplashActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** School code, splash, login, forgot password. */
public class EntryTest extends AppTestBase {

    /**
     * Returns the EditText's error text, or null when no error is set, so a missing error compares
     * as null.
     */
    private static String error(android.app.Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void schoolCodeStoresBaseUrlAndOpensSplash() {
        SchoolVerificationActivity verify = Robolectric.setupActivity(SchoolVerificationActivity.class);
        type(verify, R.id.etschoolcode, SCHOOL_CODE);
        click(verify, R.id.btn_login);
        next(verify, SplashActivity.class);
        assertTrue(ShadowToast.showedToast("Verify user... "));
        // "0" is the default returned when nothing is stored; after verification "appurl" must
        // hold the server's base URL.
        assertEquals(server.baseUrl(), PreferenceManager.getDefaultSharedPreferences(verify).getString("appurl", "0"));
        // URL_TEACHER_LOGIN is a static value that verification rebuilds from the stored base URL,
        // so it becomes the base plus Android_Webservices/Teacher/teacher_login.php.
        assertEquals(server.baseUrl() + "Android_Webservices/Teacher/teacher_login.php", ConnectionUtils.URL_TEACHER_LOGIN);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void schoolCodeEmptyOrUnknownStays() {
        SchoolVerificationActivity verify = Robolectric.setupActivity(SchoolVerificationActivity.class);
        click(verify, R.id.btn_login);
        // An empty code is refused on the field itself with "Not empty".
        assertEquals("Not empty", error(verify, R.id.etschoolcode));
        type(verify, R.id.etschoolcode, "NOSUCH9");
        click(verify, R.id.btn_login);
        waitForToast("School code wrong ");
        // For an unknown code no activity is started, the screen does not finish, and appurl keeps
        // its default "0".
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertFalse(verify.isFinishing());
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(verify).getString("appurl", "0"));
    }

    @Test
    public void splashRoutesLoggedInUserHome() {
        HomeActivity home = login(); // the logged-out splash went to LoginActivity
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The splash routes only after a delay, so the main looper is advanced by five seconds of
        // virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        next(splash, HomeActivity.class);
        assertTrue(new PrefManager(home).isUserLoggedIn());
    }

    @Test
    public void loginStoresTeacher() throws Exception {
        HomeActivity home = login();
        PrefManager p = new PrefManager(home);
        // The teacher row whose mobile_no is MOBILE is the reference for each field the session
        // should hold.
        JSONObject t = server.db.find("teacher", "mobile_no", MOBILE);
        assertTrue(p.isUserLoggedIn());
        assertEquals(t.getString("teacher_id"), p.getUserID());
        assertEquals(t.getString("teacher_full_name"), p.getFirstName());
        assertEquals(t.getString("email_id"), p.getEmail());
        // The non-empty check comes first so that two empty tokens cannot pass the equality below.
        assertFalse(p.getAccessToken().isEmpty());
        assertEquals(t.getString("access_token"), p.getAccessToken());
    }

    @Test
    public void loginRejectsBadMobileAndWrongOtp() {
        LoginActivity login = toLogin();
        // A five-digit number fails the mobile check and gets an error on the field.
        type(login, R.id.etmobileno, "98765");
        click(login, R.id.btn_login);
        assertEquals("Please check mobile no.", error(login, R.id.etmobileno));

        // This number is well formed but belongs to no teacher, so the server answers with
        // "Invalid Credentials".
        type(login, R.id.etmobileno, "9000000001");
        click(login, R.id.btn_login);
        waitForToast("Invalid Credentials");

        type(login, R.id.etmobileno, MOBILE);
        click(login, R.id.btn_login);
        Dialog otp = dialogWith(R.id.edt_OTP);
        View root = otp.findViewById(android.R.id.content);
        // The wrong OTP is the last sent one plus one, modulo 10000 and zero-padded to four
        // digits, so "0420" becomes "0421" and "9999" becomes "0000"; it always differs from the
        // real one.
        type(root, R.id.edt_OTP, String.format("%04d", (Integer.parseInt(lastOtp()) + 1) % 10000));
        click(root, R.id.btn_SubmitOTP);
        waitForToast("Incorrect OTP");
        // After a wrong OTP the dialog stays open and no session is stored.
        assertTrue(otp.isShowing());
        assertFalse(new PrefManager(login).isUserLoggedIn());
    }

    @Test
    public void forgotPasswordSendsPasswordBySms() throws Exception {
        LoginActivity login = toLogin();
        click(login, R.id.btn_forgotpassword);
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);

        type(forget, R.id.etmobileno, "12345");
        click(forget, R.id.btn_submit);
        assertEquals("Please check mobile no.", error(forget, R.id.etmobileno));

        type(forget, R.id.etmobileno, "9000000001");
        click(forget, R.id.btn_submit);
        waitForToast("Mobile no. not registered");
        // For an unregistered number the screen stays open.
        assertFalse(forget.isFinishing());

        // The sms list size is taken first, so the new message is the one at index before.
        int before = server.sms.size();
        type(forget, R.id.etmobileno, MOBILE);
        click(forget, R.id.btn_submit);
        waitForToast("Password sent to your mobile");
        assertTrue(forget.isFinishing());
        // Each sms entry holds the number at index 0 and the text at index 1.
        String[] sms = server.sms.get(before);
        assertEquals(MOBILE, sms[0]);
        assertEquals("Your password is " + server.db.find("teacher", "mobile_no", MOBILE).getString("password"), sms[1]);
    }
}
