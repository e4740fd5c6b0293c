/*
 * End-to-end tests of the start, sign-in and forgot-password screens, driven through AppDriver on
 * the simulated phone and account server. Each test launches LoginActivity, acts on its views and
 * follows the activities the app starts. The forgot-password tests run their own account server,
 * whose text messages land in a byte stream from which the verification code is read back. Success
 * and refusal paths are both checked through toasts, dialogs and the screen on top.
 */
package com.norsalio.HPMT30Config_APP.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.activity.DeviceScanActivity;
import com.norsalio.HPMT30Config_APP.activity.ForgotPassdwordAcitity;
import com.norsalio.HPMT30Config_APP.activity.LoginActivity;
import com.norsalio.HPMT30Config_APP.config.MacrosConfig;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.AccountServer;

/** Start, sign in, forgot password; and their error paths. */
public class AccountJobsTest extends AppDriver {

    @Test
    public void startOpensTheDatabaseBindsTheServiceShowsVersionAndCarouselAndLoadsTheDataOnce() {
        // The database and the Bluetooth service exist before any screen starts, so the
        // application opens them itself.
        assertTrue(app.getDatabasePath("Param_info-db").exists());
        assertNotNull(app.getBleServer());

        LoginActivity login = launch();
        assertEquals("v1.04", text(login.findViewById(R.id.version)));
        ViewPager carousel = login.findViewById(R.id.viewPager);
        // The carousel has three pages and moves on one page every 3000 ms of the phone's clock,
        // wrapping around: from page 2 it goes to page 0.
        assertEquals(3, carousel.getAdapter().getCount());
        int page = carousel.getCurrentItem();
        idle(3000);
        assertEquals((page + 1) % 3, carousel.getCurrentItem());

        DBHelper db = DBHelper.getInstance(app);
        // The first start loads the bundled data: 168 parameter rows and 17 fault-help rows.
        assertEquals(168, db.getAllChildParams().size());
        assertEquals(17, db.getHelpData().size());
        // the next start keeps the data (it neither clears nor loads it again)
        login.finish();
        // follow closes the finished login screen; after that, the carousel must stay put while
        // the clock runs on.
        follow();
        page = carousel.getCurrentItem();
        idle(3000);
        assertEquals("the carousel stops with its screen", page, carousel.getCurrentItem());
        launch();
        // A second start must give the same counts, with the data neither doubled nor cleared.
        assertEquals(168, db.getAllChildParams().size());
        assertEquals(17, db.getHelpData().size());
    }

    @Test
    public void signInWithRememberedPasswordAfterClearingTheFields() {
        // a release build (debug 0) clears the fields as it sends them
        MacrosConfig.debug = 0;
        try {
            signInAndRememberThePassword();
        } finally {
            MacrosConfig.debug = 1;
        }
    }

    private void signInAndRememberThePassword() {
        LoginActivity login = launch();
        View account = login.findViewById(R.id.login_account), password = login.findViewById(R.id.login_password);
        View clear = login.findViewById(R.id.login_deleteBtn);
        // The clear button stays hidden until a field holds text.
        assertEquals(View.GONE, clear.getVisibility());
        type(password, "999");
        type(account, "139");
        assertEquals(View.VISIBLE, clear.getVisibility());
        tap(clear);
        assertEquals("", text(account));
        assertEquals("", text(password));
        // Turns on remembering the password before signing in.
        tap(login.findViewById(R.id.login_save_psw_img));

        DeviceScanActivity scan = signIn(login, ACCOUNT, PASSWORD);
        assertEquals("login", scan.getIntent().getStringExtra("From"));
        // Signing in finishes the login screen and opens the scan screen with From set to "login".
        assertTrue(login.isFinishing());

        // the next start fills in the remembered account and password
        LoginActivity again = launch();
        assertEquals(ACCOUNT, text(again.findViewById(R.id.login_account)));
        assertEquals(PASSWORD, text(again.findViewById(R.id.login_password)));
    }

    @Test
    public void forgotPasswordSendsACodeChangesThePasswordAndTheNewOneSignsIn() throws Exception {
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        AccountServer server = accountServerOnACopy(sms);
        try {
            LoginActivity login = launch();
            tap(login.findViewById(R.id.login_forget_psw));
            ForgotPassdwordAcitity forgot = waitFor(ForgotPassdwordAcitity.class);
            type(forgot.findViewById(R.id.edt_1), ACCOUNT);
            tap(forgot.findViewById(R.id.btn_getNum));
            // Two waits in turn: first the message reaches the stream, then the app shows the
            // server's reply as a toast.
            waitUntil("the code is sent", () -> sms.toString().contains(ACCOUNT));
            waitUntil("the reply is shown", () -> "The verification code has been sent".equals(toast()));
            type(forgot.findViewById(R.id.edt_2), "777888");
            type(forgot.findViewById(R.id.edt_f_3), code(sms));
            tap(forgot.findViewById(R.id.btn_commit));
            // A successful change shows a dialog, and its negative button leads back to the same
            // LoginActivity instance rather than a new one.
            waitUntil("the change is confirmed", () -> alert() != null);
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertSame(login, waitFor(LoginActivity.class));

            // The new password signs in, so the server kept the change.
            assertEquals("login", signIn(login, ACCOUNT, "777888").getIntent().getStringExtra("From"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = launch();
        View account = login.findViewById(R.id.login_account), password = login.findViewById(R.id.login_password);
        View submit = login.findViewById(R.id.login_submit);
        tap(submit);
        assertEquals(string(R.string.login_name_hint), toast());
        type(account, ACCOUNT);
        // pause lets 5100 ms of real time pass, because the app ignores sign-in taps within 5 s of
        // the last one and measures that with System.currentTimeMillis.
        pause(5100);
        tap(submit);
        assertEquals(string(R.string.psw_hint), toast());
        type(password, "654321");
        pause(5100);
        tap(submit);
        waitUntil("the server's answer is shown", () -> "Wrong password".equals(toast()));
        // The clock runs and follow starts any screen the app asked for; login must still be on
        // top and not finishing.
        idle(1000);
        follow();
        assertSame(login, top());
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordChangeRefusesEmptyFieldsAndAWrongCode() throws Exception {
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        AccountServer server = accountServerOnACopy(sms);
        try {
            LoginActivity login = launch();
            tap(login.findViewById(R.id.login_forget_psw));
            ForgotPassdwordAcitity forgot = waitFor(ForgotPassdwordAcitity.class);
            View commit = forgot.findViewById(R.id.btn_commit);
            tap(commit);
            // Empty fields are checked in order: account, then new password, then code. Each tap
            // reports the first field that is missing.
            assertEquals(string(R.string.iphone_t_hint), toast());
            type(forgot.findViewById(R.id.edt_1), ACCOUNT);
            tap(commit);
            assertEquals(string(R.string.password_t_hint), toast());
            type(forgot.findViewById(R.id.edt_2), "777888");
            tap(commit);
            assertEquals(string(R.string.verificty_name_hint), toast());

            // a refused request releases the code button for another try
            TextView getCode = forgot.findViewById(R.id.btn_getNum);
            type(forgot.findViewById(R.id.edt_1), "13711112222");
            tap(getCode);
            waitUntil("the refusal is shown", () -> "This account does not exist".equals(toast()));
            // After 2000 ms of clock, the button shows the resend text and accepts taps again.
            idle(2000);
            assertEquals(string(R.string.re_send_vertifi_code), text(getCode));
            assertTrue(getCode.isClickable());

            type(forgot.findViewById(R.id.edt_1), ACCOUNT);
            tap(getCode);
            waitUntil("the code is sent", () -> sms.toString().contains(ACCOUNT));
            // Picks a code that differs from the one sent: "100001" if the sent code is "100000",
            // otherwise "100000".
            String wrong = code(sms).equals("100000") ? "100001" : "100000";
            type(forgot.findViewById(R.id.edt_f_3), wrong);
            tap(commit);
            waitUntil("the server's answer is shown", () -> "Wrong verification code".equals(toast()));
            assertFalse(forgot.isFinishing());

            // the old password still signs in
            forgot.finish();
            // Closing the forgot screen returns to login, where the old password still signs in
            // because the wrong code changed nothing.
            follow();
            signIn(login, ACCOUNT, PASSWORD);
        } finally {
            server.stop();
        }
    }

    /** An account server of the test's own, whose text messages (verification codes) it reads. */
    private AccountServer accountServerOnACopy(ByteArrayOutputStream sms) throws Exception {
        // Autoflush makes each message the server prints reach sms at once, so the waits can see
        // it.
        AccountServer server = AccountServer.onCopy(new PrintStream(sms, true));
        server.start(0);
        // The app's requests are pointed at this server for the rest of the test.
        MacrosConfig.BaseUrl = server.url();
        return server;
    }

    private static String code(ByteArrayOutputStream sms) {
        // The first match wins, giving the code of the first message to ACCOUNT; the assert fails
        // the test if no such message was sent.
        Matcher m = Pattern.compile(ACCOUNT + ": (\\d+)").matcher(sms.toString());
        assertTrue(m.find());
        return m.group(1);
    }
}
