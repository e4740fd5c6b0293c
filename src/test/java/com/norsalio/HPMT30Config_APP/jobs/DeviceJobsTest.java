/*
 * Drives the app through the connection jobs: signing in, scanning for the controller or going
 * offline, entering the device password, the live monitor with door, counter and control mode, and
 * navigation with back keys, the unlock timeout and a dropped link. The first two tests start from
 * launch() and the last two from connect(), all inherited from AppDriver. Each step checks views,
 * toasts, dialogs, the controller's stored values or the frames it received. Each waitUntil polls
 * for the app's reply, so a tap only comes after the previous reply is seen.
 */
package com.norsalio.HPMT30Config_APP.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.activity.DeviceScanActivity;
import com.norsalio.HPMT30Config_APP.activity.LoginBleActivity;
import com.norsalio.HPMT30Config_APP.activity.MainActivity;
import com.norsalio.HPMT30Config_APP.activity.ParametersParamSetActivity;

import org.junit.Test;

/** Scan or go offline, connect, monitor, navigation. */
public class DeviceJobsTest extends AppDriver {

    /**
     * The list is empty before the scan, gets exactly one row for the controller, and must still
     * have one row after two more seconds of scanning.
     */
    @Test
    public void scanListsTheControllerOnceAndOfflineGoesOnToTheMainScreen() {
        DeviceScanActivity scan = signIn(launch(), ACCOUNT, PASSWORD);
        AdapterView<?> list = scan.findViewById(R.id.device_list);
        assertEquals(0, list.getCount());
        tap(scan.findViewById(R.id.scan_bluetooth));
        waitUntil("the controller is listed", () -> list.getCount() > 0);
        View row = row(list, 0);
        assertEquals("HPMT30-SIM", text(row.findViewById(R.id.bluetooth_name)));
        assertEquals("00:11:22:33:44:55", text(row.findViewById(R.id.bluetooth_address)));
        // Lets further scan results arrive; a second row for the same controller would fail the
        // count below.
        idle(2000);
        assertEquals(1, list.getCount());

        // The offline button opens MainActivity with From "lixian" and the offline title in place
        // of a device name.
        tap(scan.findViewById(R.id.lixian_btn));
        MainActivity main = waitFor(MainActivity.class);
        assertEquals("lixian", main.getIntent().getStringExtra("From"));
        assertEquals(string(R.string.offline), text(main.findViewById(R.id.title_text)));
    }

    @Test
    public void tappingTheControllerConnectsAndItsPasswordOpensTheMainScreen() {
        DeviceScanActivity scan = signIn(launch(), ACCOUNT, PASSWORD);
        // Tapping the controller finishes the scan screen and opens the password screen with From
        // "login"; app.isConnect is already true before any password is entered.
        LoginBleActivity ble = tapController(scan);
        assertTrue(scan.isFinishing());
        assertEquals("login", ble.getIntent().getStringExtra("From"));
        assertTrue(app.isConnect);

        // Password "2222" is accepted: the login screen finishes, the title shows the controller's
        // name, and "hpmt" holds select_limit_id 2; the getInt default of 0 would fail if nothing
        // were stored.
        MainActivity main = enterDevicePassword(ble, "2222", MainActivity.class);
        assertTrue(ble.isFinishing());
        assertEquals("HPMT30-SIM", text(main.findViewById(R.id.title_text)));
        assertEquals(2, app.getSharedPreferences("hpmt", 0).getInt("select_limit_id", 0));
    }

    @Test
    public void monitorShowsLiveStatusMovesTheDoorAndSetsCounterAndMode() {
        MainActivity main = connect();
        TextView door = main.findViewById(R.id.door_statu), count = main.findViewById(R.id.now_times);
        // The controller's initial state is door closed, fault E12 and counter 1200.
        waitUntil("the status is shown", () -> text(door).equals(string(R.string.closed)));
        assertEquals("E12", text(main.findViewById(R.id.fault_code)));
        assertEquals("1200", text(count));

        press(main.findViewById(R.id.open_door_btn));
        // The door label must pass through opening before reaching opened, so the two waits run in
        // that order.
        waitUntil("the door opens", () -> text(door).equals(string(R.string.opening)));
        waitUntil("the door is open", () -> text(door).equals(string(R.string.opened)));

        // The counter is only set after the confirm dialog's positive button; the label then reads
        // 5 and a success toast shows.
        type(main.findViewById(R.id.set_times_text), "5");
        tap(main.findViewById(R.id.set_times_btn));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the counter is set", () -> text(count).equals("5"));
        assertEquals(string(R.string.succeeded), toast());

        // Terminal mode is confirmed only when F00.03 holds 1 and the bottom control panel is
        // gone.
        tap(main.findViewById(R.id.duanzi));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("terminal mode is confirmed", () -> phone.controller.value("F00.03") == 1
                && main.findViewById(R.id.control_interface_bottom).getVisibility() == View.GONE);

        // the controller takes CAN mode but reports terminal mode again: the failure is shown and
        // the monitor goes on
        tap(main.findViewById(R.id.can));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Waiting for 4 first makes sure the write has landed, so resetting F00.03 to 1 comes
        // after it as the controller's report.
        waitUntil("CAN mode is written", () -> phone.controller.value("F00.03") == 4);
        phone.controller.set("F00.03", "1");
        waitUntil("the failure is shown", () -> string(R.string.failed).equals(toast()));
        // A new fault E11 showing proves the monitor keeps polling after the failed mode change.
        phone.controller.set("F09.04", "11");
        waitUntil("the monitor is live", () -> text(main.findViewById(R.id.fault_code)).equals("E11"));

        // reconnecting from the Bluetooth icon, without a tab change, brings the monitor back
        phone.controller.set("F10.23", "1000");
        // The Bluetooth icon asks for confirmation, then the scan screen opens; assertSame
        // requires the same MainActivity instance to come back, not a new one.
        tap(main.findViewById(R.id.bluetooth_contect));
        answer(DialogInterface.BUTTON_POSITIVE);
        LoginBleActivity ble = tapController(waitFor(DeviceScanActivity.class));
        assertSame(main, enterDevicePassword(ble, "2222", MainActivity.class));
        phone.controller.set("F09.04", "4");
        waitUntil("the monitor is live again", () -> text(main.findViewById(R.id.fault_code)).equals("E4"));

        // hold-to-run door buttons (F10.23 = 1000): a held button repeats its command until the
        // touch ends, also when the pager takes the touch over (cancel)
        for (int id : new int[]{R.id.open_door_btn, R.id.close_door_btn}) {
            View button = main.findViewById(id);
            // The touch goes down at 0 ms and is cancelled at 700 ms instead of lifted; commands
            // must have been sent while held, and one idle second later the count must not have
            // grown.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            idle(700);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_CANCEL, 1, 1, 0));
            int sent = doorCommands();
            assertTrue(sent > 0);
            idle(1000);
            assertEquals(sent, doorCommands());
        }
    }

    /**
     * Counts the frames the controller received that start with the fixed prefix "02 10 0B 02 01";
     * callers only compare counts before and after, so earlier frames do not matter.
     */
    private int doorCommands() {
        int n = 0;
        for (String frame : phone.controller.received()) {
            if (frame.startsWith("02 10 0B 02 01")) n++;
        }
        return n;
    }

    @Test
    public void tabsBackKeyDoubleBackExitIdleTimeoutAndReconnect() {
        MainActivity main = connect();
        SharedPreferences share = app.getSharedPreferences("hpmt", 0);
        ViewPager tabs = main.findViewById(R.id.viewpager);
        TextView door = main.findViewById(R.id.door_statu);
        waitUntil("the status is shown", () -> !text(door).isEmpty());

        // tabs, and the back key inside the Parameters tab: group list <- parameter list, monitor <- group list
        tap(main.findViewById(R.id.menu_3));
        // menu_3 selects page 2 of the outer pager, menu_2 page 1, and the monitor is page 0.
        assertEquals(2, tabs.getCurrentItem());
        tap(main.findViewById(R.id.menu_2));
        assertEquals(1, tabs.getCurrentItem());
        ParametersParamSetActivity standard = page(main, ParametersParamSetActivity.class);
        ViewPager lists = standard.findViewById(R.id.viewpager);
        // The "broadcast" preference naming the standard screen is the test's signal that the
        // screen is showing before a row is tapped.
        waitUntil("the standard screen is shown", () -> share.getString("broadcast", "").equals("ParametersParamSetActivity_show"));
        tapRow(standard.findViewById(R.id.listview_first), 0);
        waitUntil("the group's parameters are shown", () -> lists.getCurrentItem() == 1);
        // The first back leaves the parameter list for the group list while the outer tab stays on
        // 1; only the second back returns to the monitor.
        back(main);
        waitUntil("back to the groups", () -> lists.getCurrentItem() == 0);
        assertEquals(1, tabs.getCurrentItem());
        back(main);
        waitUntil("back to the monitor", () -> tabs.getCurrentItem() == 0);

        // double back on the monitor asks whether to leave the app
        back(main);
        // The first back on the monitor only shows the exit toast; the second opens an alert, and
        // the negative button keeps the app open.
        assertEquals(string(R.string.exit_toadt), toast());
        back(main);
        assertTrue(alert() != null);
        answer(DialogInterface.BUTTON_NEGATIVE);

        // unlocking the phone within 5 minutes of the last reply does nothing; after that it asks
        // for the device password again
        tap(main.findViewById(R.id.menu_3));
        idle(1000);
        // The unlock broadcast comes one second after the last activity, within five minutes, so
        // main must still be on top.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(100);
        follow();
        assertSame(main, top());
        // Moving TimeOutTime back 5 * 60 * 1000 = 300000 ms makes the last reply five minutes old,
        // so the next unlock opens the password screen with From "other".
        app.TimeOutTime = System.currentTimeMillis() - 5 * 60 * 1000;
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        LoginBleActivity ble = waitFor(LoginBleActivity.class);
        assertEquals("other", ble.getIntent().getStringExtra("From"));
        type(ble.findViewById(R.id.bluetooth_psw), "2222");
        tap(ble.findViewById(R.id.loginBle_submit));
        waitUntil("the password is taken", () -> top() != ble);
        assertSame("one password screen, not one per tab page", main, top());
        waitUntil("back on the monitor", () -> tabs.getCurrentItem() == 0);

        // the controller drops the link: the scan screen opens; connecting again comes back
        phone.controller.stop();
        DeviceScanActivity scan = waitFor(DeviceScanActivity.class);
        assertEquals("Monitor", scan.getIntent().getStringExtra("From"));
        phone.controller.start(app);
        LoginBleActivity again = tapController(scan);
        assertSame(main, enterDevicePassword(again, "2222", MainActivity.class));
        assertEquals("HPMT30-SIM", text(main.findViewById(R.id.title_text)));
        // the monitor is live again: a new fault on the controller shows
        phone.controller.set("F09.04", "4");
        waitUntil("the new fault shows", () -> text(main.findViewById(R.id.fault_code)).equals("E4"));
    }
}
