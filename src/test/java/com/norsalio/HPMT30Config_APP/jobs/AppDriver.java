package com.norsalio.HPMT30Config_APP.jobs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.activity.DeviceScanActivity;
import com.norsalio.HPMT30Config_APP.activity.LoginActivity;
import com.norsalio.HPMT30Config_APP.activity.LoginBleActivity;
import com.norsalio.HPMT30Config_APP.activity.MainActivity;
import com.norsalio.HPMT30Config_APP.base.MyApplication;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.menu.FaultFragment;
import com.norsalio.HPMT30Config_APP.menu.ParametersFragment;
import com.norsalio.HPMT30Config_APP.utils.tools.InitBluetoothData;
import com.norsalio.HPMT30Config_APP.utils.tools.initFaultData;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.Phone;

/**
 * Drives the real app on the Robolectric phone (host.Phone: account server and simulated
 * controller) the way a user does: it starts the activities the app asks for, closes those it
 * finishes, lets the phone's clock run, and taps views. The phone's clock (Handler delays, the
 * controller's replies) is Robolectric's; the app's own System.currentTimeMillis is real time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    static final String ACCOUNT = "13800000000", PASSWORD = "123456";

    protected Phone phone;
    protected MyApplication app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent to the phone outside the app (settings, file chooser). */
    protected final List<Intent> outside = new ArrayList<>();

    @Before
    public void startPhone() throws Exception {
        // Process singletons keep the first test's application and database
        ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(InitBluetoothData.class, "mBluetoothData", null);
        ReflectionHelpers.setStaticField(initFaultData.class, "helpData", null);
        phone = Phone.setUp();
        app = (MyApplication) phone.app;
        idle(10);
    }

    @After
    public void stopPhone() {
        phone.tearDown();
    }

    /** Runs the phone's clock on by ms (main looper tasks due in that time run). */
    protected void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Lets the phone run in short steps of its clock and of real time (for worker threads and the
     * HTTP client) until the condition holds; fails after 60 s of real time.
     */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting until " + what);
            }
            idle(10);
            follow();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activities the app asked for and closes those it finished. */
    protected void follow() {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName c = next.getComponent();
            if (c == null || !c.getPackageName().equals(app.getPackageName())) {
                outside.add(next);
                continue;
            }
            try {
                start(Class.forName(c.getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> finished = stack.get(i);
            if (!finished.get().isFinishing()) {
                continue;
            }
            stack.remove(i);
            if (i == stack.size()) {
                // it was on top: the one below comes back
                finished.pause();
                if (!stack.isEmpty()) {
                    stack.get(i - 1).restart().resume();
                }
            }
            finished.stop().destroy();
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        stack.add(c);
        c.setup();
        if (below != null) below.stop();
        return c.get();
    }

    /** The activity on top, once the app has started one of that type. */
    protected <T extends Activity> T waitFor(Class<T> type) {
        waitUntil(type.getSimpleName() + " on top", () -> type.isInstance(top()));
        return type.cast(top());
    }

    protected Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    // ---- fingers and eyes ----

    protected static void tap(View v) {
        v.performClick();
    }

    protected static void type(View field, String text) {
        field.requestFocus();
        ((EditText) field).setText(text);
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** The view of a row as the list's adapter draws it. */
    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The back key, down and up, as the phone delivers it. */
    protected static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A finger pressing and lifting on a view that reacts to touch rather than clicks. */
    protected static void press(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * A screen that a tab of the main screen hosts (Parameters and Fault tabs).
     */
    protected static <T extends Activity> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            LocalActivityManager m = f instanceof ParametersFragment ? ((ParametersFragment) f).manager2
                    : f instanceof FaultFragment ? ((FaultFragment) f).manager1 : null;
            for (int id = 1; m != null && id <= 3; id++) {
                Activity a = m.getActivity(String.valueOf(id));
                if (type.isInstance(a)) {
                    return type.cast(a);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the tabs");
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the message dialog on top. */
    protected void answer(int button) {
        alert().getButton(button).performClick();
        idle(10);
    }

    /** The message (not progress) dialog on top, if one is showing. */
    protected static AlertDialog alert() {
        Dialog d = dialog();
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int res) {
        return app.getString(res);
    }

    // ---- the user's way to the main screen ----

    /** The phone's launcher starts the app; the first run loads the bundled data. */
    protected LoginActivity launch() {
        LoginActivity login = start(LoginActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitUntil("the bundled data is loaded", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) return false;
            }
            return true;
        });
        return login;
    }

    /**
     * Lets ms of real time pass with the phone running: the app times its tap guards (e.g. 5 s
     * between sign-in taps) with System.currentTimeMillis, which Robolectric leaves real.
     */
    protected void pause(long ms) {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(ms);
        waitUntil(ms + " ms", () -> System.nanoTime() > end);
    }

    private long guardedTap;

    /** Before a tap on a screen that ignores taps within ms of its last one: waits the rest out. */
    protected void waitOutGuard(long ms) {
        long left = ms - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - guardedTap);
        if (left > 0) pause(left + 100);
        guardedTap = System.nanoTime();
    }

    protected DeviceScanActivity signIn(LoginActivity login, String account, String password) {
        type(login.findViewById(R.id.login_account), account);
        type(login.findViewById(R.id.login_password), password);
        tap(login.findViewById(R.id.login_submit));
        return waitFor(DeviceScanActivity.class);
    }

    /** Scans, taps the controller's row and gives the password (2222: level 2). */
    protected MainActivity connect() {
        DeviceScanActivity scan = signIn(launch(), ACCOUNT, PASSWORD);
        LoginBleActivity ble = tapController(scan);
        return enterDevicePassword(ble, "2222", MainActivity.class);
    }

    protected LoginBleActivity tapController(DeviceScanActivity scan) {
        AdapterView<?> list = scan.findViewById(R.id.device_list);
        tap(scan.findViewById(R.id.scan_bluetooth));
        waitUntil("the controller is listed", () -> list.getCount() > 0);
        tapRow(list, 0);
        return waitFor(LoginBleActivity.class);
    }

    protected <T extends Activity> T enterDevicePassword(LoginBleActivity ble, String password, Class<T> next) {
        type(ble.findViewById(R.id.bluetooth_psw), password);
        tap(ble.findViewById(R.id.loginBle_submit));
        return waitFor(next);
    }
}
