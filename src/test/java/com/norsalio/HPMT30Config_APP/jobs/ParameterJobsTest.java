/*
 * Exercises the Parameters tab: the standard screen's group and parameter lists with value
 * editing, the expert screen's show-different filter, the parameter sets screen (save from the
 * controller, write back, rename, export, delete, import), and the device refusing a wrong
 * password and an out-of-range value. Each screen is reached by openParameters, which waits for
 * the "broadcast" preference in "hpmt" to name it. Values are checked on screen and as raw values
 * on the controller, where a two-decimal entry such as 12.50 is held as 1250. Most taps on rows
 * and row buttons follow a waitOutGuard(1000).
 */
package com.norsalio.HPMT30Config_APP.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.activity.DownloadActivity;
import com.norsalio.HPMT30Config_APP.activity.ExpertDebugParamSetActivity;
import com.norsalio.HPMT30Config_APP.activity.LoginBleActivity;
import com.norsalio.HPMT30Config_APP.activity.MainActivity;
import com.norsalio.HPMT30Config_APP.activity.ParametersParamSetActivity;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.downLoadItem;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Standard and expert parameters, parameter sets; and the device's input errors. */
public class ParameterJobsTest extends AppDriver {

    @Test
    public void standardParametersReadTheGearsShowTheirGroupAndWriteAValue() {
        MainActivity main = connect();
        ParametersParamSetActivity standard = openParameters(main, R.id.standard, "ParametersParamSetActivity_show",
                ParametersParamSetActivity.class);
        AdapterView<?> groups = standard.findViewById(R.id.listview_first), params = standard.findViewById(R.id.listview_second);
        assertEquals("U2 Door speed curve", text(row(groups, 1).findViewById(R.id.item_text)));
        // the digit dialog of U1's F10.23 first: the next list keeps each parameter's own scaling
        waitOutGuard(1000);
        tapRow(groups, 0);
        waitUntil("the basic group is shown", () -> onSecondList(standard));
        // F10.23's dialog is only opened and dismissed; nothing is written, so the gear group
        // below is read right after it.
        openParameter(params, 4).dismiss();
        back(main);
        waitUntil("back to the groups", () -> ((ViewPager) standard.findViewById(R.id.viewpager)).getCurrentItem() == 0);
        waitOutGuard(1000);
        tapRow(groups, 1);
        waitUntil("the gear group is shown", () -> onSecondList(standard));
        // Row 1 of the gear group shows a two-decimal value with its Hz unit, "3.00Hz".
        assertEquals("3.00Hz", text(row(params, 1).findViewById(R.id.second_menu_unit)));
        // open gear 1 and close gear 2 (D01.40 = 40210): F03.01-06 and F04.07-12 of the 48 gear rows
        assertEquals(20, params.getCount());
        assertEquals("【F03.03】", name(params, 3));
        assertEquals("【F04.07】", name(params, 11));

        // F03.03 shows 10.00; entering 12.50 and confirming with textView1 must store 1250 on the
        // controller, then the row shows "12.50Hz".
        Dialog edit = openParameter(params, 3);
        assertEquals("10.00", text(edit.findViewById(R.id.dialog_et)));
        type(edit.findViewById(R.id.dialog_et), "12.50");
        tap(edit.findViewById(R.id.textView1));
        waitUntil("the controller takes the value", () -> phone.controller.value("F03.03") == 1250);
        waitUntil("the list shows it", () -> text(row(params, 3).findViewById(R.id.second_menu_unit)).equals("12.50Hz"));
    }

    @Test
    public void expertParametersShowOnlyTheDifferentValuesAndWriteOne() {
        // F01.00 is set to 6 before connecting so the show-different filter leaves exactly that
        // one row in group 3.
        phone.controller.set("F01.00", "6");
        MainActivity main = connect();
        ExpertDebugParamSetActivity expert = openParameters(main, R.id.expert, "ExpertDebugParamSetActivity_show",
                ExpertDebugParamSetActivity.class);
        AdapterView<?> groups = expert.findViewById(R.id.listview_first), params = expert.findViewById(R.id.listview_second);
        assertEquals("【F01】 Motor parameters", text(row(groups, 3).findViewById(R.id.item_text)));
        // The filter is switched on before the group is opened, so the second list shows only
        // F01.00.
        tap(expert.findViewById(R.id.show_different_img));
        waitOutGuard(1000);
        tapRow(groups, 3);
        waitUntil("the differences are shown", () -> onSecondList(expert));
        assertEquals(1, params.getCount());
        assertEquals("【F01.00】", name(params, 0));

        Dialog edit = openParameter(params, 0);
        assertEquals("6", text(edit.findViewById(R.id.dialog_et)));
        type(edit.findViewById(R.id.dialog_et), "8");
        tap(edit.findViewById(R.id.textView1));
        waitUntil("the controller takes the value", () -> phone.controller.value("F01.00") == 8);
    }

    @Test
    public void parameterSetsReadSaveWriteBackRenameExportDeleteAndImport() throws Exception {
        MainActivity main = connect();
        // the monitor's first reads are answered before the sets screen reads the controller
        idle(1000);
        DownloadActivity sets = openParameters(main, R.id.updown, "DownloadActivity_show", DownloadActivity.class);
        AdapterView<?> files = sets.findViewById(R.id.file_list);
        DBHelper db = DBHelper.getInstance(app);
        // With no saved sets the list has a single row, whose upLoad button starts a new set.
        assertEquals(1, files.getCount());

        // read every F parameter from the controller and save them as a set
        tap(row(files, 0).findViewById(R.id.upLoad));
        // Upload reads every F parameter, then asks for a name; the new set goes to the top at
        // index 0 and the list grows to two rows.
        tap(dialog().findViewById(R.id.upload));
        waitUntil("the name is asked", () -> dialog().isShowing() && dialog().findViewById(R.id.dialog_et) != null);
        type(dialog().findViewById(R.id.dialog_et), "door A");
        tap(dialog().findViewById(R.id.textView1));
        assertEquals(2, files.getCount());
        assertEquals("door A", text(row(files, 0).findViewById(R.id.item_download_name)));
        // The set's tag links its history entry to its parameter rows in DBHelper; a full read
        // gives more than 50 rows.
        String tag = db.getHistoryData().get(0).getDwTag();
        int count = db.getModifiParam(tag).size();
        assertTrue(count > 50);

        // write the set back: a value changed since is restored
        phone.controller.set("F00.01", "3.00");
        waitOutGuard(1000);
        tap(row(files, 0).findViewById(R.id.down));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the set is written", () -> shows(string(R.string.download_success)));
        assertEquals(150, phone.controller.value("F00.01"));
        assertEquals("the cycle counter is no parameter of a set", 1200, phone.controller.value("D01.36"));
        alert().dismiss();

        // rename, export
        waitOutGuard(1000);
        tap(row(files, 0).findViewById(R.id.rename));
        type(dialog().findViewById(R.id.dialog_et), "lobby");
        tap(dialog().findViewById(R.id.textView1));
        assertEquals("lobby", db.getHistoryData().get(0).getDownName());
        waitOutGuard(1000);
        tap(row(files, 0).findViewById(R.id.daochu));
        assertTrue(shows(string(R.string.expror_success)));
        // The export lands in MT30Param/<set name>.txt under external storage as JSON whose "date"
        // equals the saved entry's date.
        File exported = new File(Environment.getExternalStorageDirectory(), "MT30Param/lobby.txt");
        assertEquals(db.getHistoryData().get(0).getDate(),
                new JSONObject(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8)).getString("date"));
        alert().dismiss();

        // delete, then import the exported file: the set comes back under a new tag
        waitOutGuard(1000);
        // Deleting removes both the history entry and its parameter rows by tag, leaving only the
        // upload row.
        tap(row(files, 0).findViewById(R.id.delete));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.getHistoryData().size());
        assertEquals(0, db.getModifiParam(tag).size());
        assertEquals(1, files.getCount());
        waitOutGuard(1000);
        tap(row(files, 0).findViewById(R.id.upLoad));
        // Import opens a chooser, recorded as the last intent in outside.
        tap(dialog().findViewById(R.id.Import));
        follow();
        Intent chooser = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the chooser answers with a document whose stream counts only its first part as available
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMT30Param%2Flobby.txt");
        byte[] file = Files.readAllBytes(exported.toPath());
        // The file is split at byte 100 across two streams; the import must still rebuild the
        // whole set, with the same number of parameter rows as the exported one.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new SequenceInputStream(
                new ByteArrayInputStream(file, 0, 100), new ByteArrayInputStream(file, 100, file.length - 100)));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil("the set is imported", () -> shows(string(R.string.inpror_success)));
        // The import creates exactly one entry with the exported name under a new tag, and the
        // list shows it on top.
        List<downLoadItem> imported = db.getHistoryData();
        assertEquals(1, imported.size());
        assertEquals("lobby", imported.get(0).getDownName());
        assertEquals(count, db.getModifiParam(imported.get(0).getDwTag()).size());
        assertEquals("lobby", text(row(files, 0).findViewById(R.id.item_download_name)));
    }

    @Test
    public void theDeviceRefusesAWrongPasswordAndAValueOutOfRange() {
        LoginBleActivity ble = tapController(signIn(launch(), ACCOUNT, PASSWORD));
        // Password "1234" is refused with a toast; the login screen stays on top and does not
        // finish, and "1111" is then accepted after the pause.
        type(ble.findViewById(R.id.bluetooth_psw), "1234");
        tap(ble.findViewById(R.id.loginBle_submit));
        waitUntil("the password is refused", () -> string(R.string.password_error).equals(toast()));
        follow();
        assertSame(ble, top());
        assertFalse(ble.isFinishing());
        pause(5100);
        MainActivity main = enterDevicePassword(ble, "1111", MainActivity.class);

        ExpertDebugParamSetActivity expert = openParameters(main, R.id.expert, "ExpertDebugParamSetActivity_show",
                ExpertDebugParamSetActivity.class);
        AdapterView<?> params = expert.findViewById(R.id.listview_second);
        waitOutGuard(1000);
        tapRow(expert.findViewById(R.id.listview_first), 2);
        waitUntil("the group is shown", () -> onSecondList(expert));
        Dialog edit = openParameter(params, 0);
        // Group 2's first parameter, F00.00, shows 50.00; entering 100.00 gives the input error
        // toast, and the controller still holds raw 5000 one second later.
        assertEquals("50.00", text(edit.findViewById(R.id.dialog_et)));
        type(edit.findViewById(R.id.dialog_et), "100.00");
        tap(edit.findViewById(R.id.textView1));
        assertEquals(string(R.string.input_error_toast), toast());
        idle(1000);
        assertEquals(5000, phone.controller.value("F00.00"));

        // a D parameter's dialog reads its live value every 500 ms; the main screen closing with
        // the dialog up stops the reads
        back(main);
        waitUntil("back to the groups", () -> ((ViewPager) expert.findViewById(R.id.viewpager)).getCurrentItem() == 0);
        waitOutGuard(1000);
        tapRow(expert.findViewById(R.id.listview_first), 0);
        waitUntil("the D group is shown", () -> onSecondList(expert));
        // Opens the first D parameter's dialog; after main.finish() the count of received frames
        // must not change over two seconds.
        openParameter(params, 0);
        idle(1000);
        main.finish();
        follow();
        int sent = phone.controller.received().size();
        idle(2000);
        assertEquals(sent, phone.controller.received().size());
    }

    /** Opens the Parameters tab, then one of its screens (standard, expert, sets). */
    private <T extends Activity> T openParameters(MainActivity main, int tab, String shown, Class<T> type) {
        // Waits twice on the "broadcast" preference: first for the Parameters tab itself, then for
        // the chosen screen; then page() returns that screen as the given type.
        tap(main.findViewById(R.id.menu_2));
        waitUntil("the parameters tab is shown", () -> app.getSharedPreferences("hpmt", 0)
                .getString("broadcast", "").equals("ParametersParamSetActivity_show"));
        tap(main.findViewById(tab));
        waitUntil(type.getSimpleName() + " is shown", () -> app.getSharedPreferences("hpmt", 0)
                .getString("broadcast", "").equals(shown));
        idle(100);
        return page(main, type);
    }

    /**
     * True only when the inner pager shows the parameter list (page 1) and no dialog is showing; a
     * null dialog() counts as no dialog.
     */
    private static boolean onSecondList(Activity screen) {
        Dialog d = dialog();
        return ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem() == 1 && (d == null || !d.isShowing());
    }

    /**
     * Reads a row's title, such as "【F03.03】".
     */
    private static String name(AdapterView<?> params, int position) {
        return text(row(params, position).findViewById(R.id.second_menu_title));
    }

    /** Taps a parameter: the app reads its attributes, then its value, and opens the edit dialog. */
    private Dialog openParameter(AdapterView<?> params, int position) {
        // The previous dialog is kept so the wait needs a different, showing dialog; an earlier
        // dialog still showing would not satisfy it.
        Dialog before = dialog();
        waitOutGuard(1000);
        tapRow(params, position);
        waitUntil("the parameter's dialog", () -> dialog() != before && dialog().isShowing());
        return dialog();
    }

    /**
     * False when no alert exists; true only if the alert's message view exists and its text equals
     * the message exactly.
     */
    private boolean shows(String message) {
        if (alert() == null) return false;
        View m = alert().findViewById(android.R.id.message);
        return m != null && text(m).equals(message);
    }
}
