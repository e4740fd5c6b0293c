/*
 * Checks the Fault tab against the fault log the controller holds: the current fault, the five-row
 * history, the help list, search, and the values recorded at the fault. Each tapped row opens
 * FaultWayActivtiy, which details() checks and closes before the test goes on. FaultSearchActivity
 * and FaultOtherActivity are started directly by intent.
 */
package com.norsalio.HPMT30Config_APP.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.activity.FaultHelpActivtiy;
import com.norsalio.HPMT30Config_APP.activity.FaultHistoryActivity;
import com.norsalio.HPMT30Config_APP.activity.FaultNowActivity;
import com.norsalio.HPMT30Config_APP.activity.FaultOtherActivity;
import com.norsalio.HPMT30Config_APP.activity.FaultSearchActivity;
import com.norsalio.HPMT30Config_APP.activity.FaultWayActivtiy;
import com.norsalio.HPMT30Config_APP.activity.MainActivity;

import org.junit.Test;

/**
 * The controller's fault log (controller.properties: current E12, history E12 E4 E11 and none,
 * values at the fault) through the Fault tab, and the two fault screens nothing opens.
 */
public class FaultJobsTest extends AppDriver {

    @Test
    public void faultsShowCurrentHistoryHelpDetailsSearchAndValuesAtTheFault() {
        MainActivity main = connect();
        tap(main.findViewById(R.id.menu_3));
        FaultNowActivity now = page(main, FaultNowActivity.class);
        // The current fault shows its code without the E prefix, "12", while history rows show
        // "E12".
        waitUntil("the current fault is shown", () -> text(now.findViewById(R.id.fault_code)).equals("12"));
        assertEquals("Door obstruction", text(now.findViewById(R.id.fault_name)));

        tap(main.findViewById(R.id.fault_history));
        AdapterView<?> history = page(main, FaultHistoryActivity.class).findViewById(R.id.fault_history_listview);
        // The history counts as read only when it has five rows and the dialog is no longer
        // showing.
        waitUntil("the history is read", () -> history.getCount() == 5 && !dialog().isShowing());
        // The fifth entry, the history's "none" slot, reads "0" instead of an E code.
        assertEquals("E12 E12 E4 E11 0", codes(history, R.id.falult_error_code));
        assertEquals("Bus overvoltage", text(row(history, 2).findViewById(R.id.falult_error_name)));
        // Row 2 is E4, so its details screen must show the bare code "4" and the same name.
        tapRow(history, 2);
        assertEquals("Bus overvoltage", details("4"));

        tap(main.findViewById(R.id.fault_infomation));
        AdapterView<?> help = page(main, FaultHelpActivtiy.class).findViewById(R.id.activty_fault_help);
        // The help list has 17 entries; the last, index 16, is the one with code "-Lu-".
        assertEquals(17, help.getCount());
        tapRow(help, 16);
        assertEquals("Bus undervoltage", details("-Lu-"));

        FaultSearchActivity search = start(FaultSearchActivity.class, new Intent(app, FaultSearchActivity.class));
        AdapterView<?> found = search.findViewById(R.id.activty_fault_help);
        // Typing "overvoltage" must narrow the list to one visible row, the fault with code 4.
        type(search.findViewById(R.id.etSearch), "overvoltage");
        waitUntil("the search narrows the list", () -> found.getCount() == 1);
        assertEquals(View.VISIBLE, found.getVisibility());
        tapRow(found, 0);
        assertEquals("Bus overvoltage", details("4"));
        // back then follow() returns from the search screen before the next screen is started.
        tap(search.findViewById(R.id.back_imgButton));
        follow();

        FaultOtherActivity other = start(FaultOtherActivity.class, new Intent(app, FaultOtherActivity.class));
        // Waits on status3_1, the last field checked, before reading the others.
        waitUntil("the values at the fault are read", () -> !text(other.findViewById(R.id.status3_1)).isEmpty());
        assertEquals("12", text(other.findViewById(R.id.falult_error_code_value)));
        assertEquals("538V", text(other.findViewById(R.id.busbar_voltage_value)));
        assertEquals("1.85A", text(other.findViewById(R.id.output_current_value)));
        assertEquals("12.50Hz", text(other.findViewById(R.id.operating_frequency_value)));
        assertEquals("15.00Hz", text(other.findViewById(R.id.given_frequency_value)));
        assertEquals("612", text(other.findViewById(R.id.door_position_value)));
        assertEquals("1 0 1 0 1", text(other, R.id.status1_1, R.id.status1_2, R.id.status1_3, R.id.status2_1, R.id.status3_1));
    }

    /**
     * Joins one view's text from every row with a single space between and none before the first;
     * the five history rows give "E12 E12 E4 E11 0".
     */
    private static String codes(AdapterView<?> list, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            s.append(i == 0 ? "" : " ").append(text(row(list, i).findViewById(id)));
        }
        return s.toString();
    }

    /**
     * Same join over several views of one screen; the separator depends on s.length() == 0, so an
     * empty first text would leave the second without a leading space.
     */
    private static String text(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() == 0 ? "" : " ").append(text(a.findViewById(id)));
        }
        return s.toString();
    }

    /** The details screen the tap opened: checks its code, returns its name, goes back. */
    private String details(String code) {
        // Checks that the details screen shows the expected bare code and a non-empty solution,
        // then goes back with follow() so the caller's next tap lands on the previous screen.
        FaultWayActivtiy way = waitFor(FaultWayActivtiy.class);
        assertEquals(code, text(way.findViewById(R.id.detail_t1)));
        String name = text(way.findViewById(R.id.detail2_t2));
        assertTrue(!text(way.findViewById(R.id.falut_solution)).isEmpty());
        tap(way.findViewById(R.id.back_imgButton));
        follow();
        return name;
    }
}
