/*
 * Checks two paths into the app's stored data: the bundled JSON assets parsed directly with
 * JSONParsor, and the first-start loaders writing the same data into the database. Before each
 * test, DBHelper's static instance is cleared, so each test gets a database bound to its own
 * application instead of one left from an earlier test. The load test expects each loader to show
 * one dialog at once and pumps the main looper until both dialogs close. It then counts the rows
 * per group. A second pair of loader calls must show no new dialog and add no rows.
 */
package com.norsalio.HPMT30Config_APP.utils.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.os.Looper;

import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.childParams;
import com.norsalio.HPMT30Config_APP.dbhelp.faultHelp;
import com.norsalio.HPMT30Config_APP.model.FaultHelpMode;
import com.norsalio.HPMT30Config_APP.model.cParam;
import com.norsalio.HPMT30Config_APP.model.sParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundled parameter and fault-help data (src/main/assets/*_EN.json): JSONParsor over the
 * assets, and InitBluetoothData/initFaultData filling the database on first start.
 */
@RunWith(RobolectricTestRunner.class)
public class BundledDataLoadingTest {

    @Before
    public void freshDatabaseHelper() {
        // DBHelper is a process singleton; each test has a new application and database
        ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
    }

    @Test
    public void parserReadsGroupsParametersAndHelpFromTheAssets() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

        ArrayList<sParam> d = JSONParsor.GetDataList(assets.open("BluetoothData_D_EN.json"), "BluetoothData_D", "D");
        assertEquals(2, d.size());
        cParam controllerType = d.get(0).getsList().get(0);
        assertEquals("【D00.00】", controllerType.getArgsParam());
        assertEquals("20528", controllerType.getDefaultParam());
        assertEquals("【D00】", controllerType.getId());
        assertEquals("D00", controllerType.getBit_id());

        ArrayList<sParam> yyh = JSONParsor.GetDataList(assets.open("BluetoothData_YYH_EN.json"), "BluetoothData_YYH", "F");
        assertEquals(2, yyh.size());
        assertEquals("U2", yyh.get(1).getArgsParam());
        assertEquals(56, yyh.get(1).getsList().size());
        assertEquals("U2", yyh.get(1).getsList().get(0).getId());
        // Children of the U2 group have no bit_id, unlike the D group's child above, so bit_id can
        // be null.
        assertNull(yyh.get(1).getsList().get(0).getBit_id());

        assertEquals(11, JSONParsor.GetDataList(assets.open("BluetoothData_F_EN.json"), "BluetoothData_F", "F").size());

        ArrayList<FaultHelpMode> help = JSONParsor.jsonParsorForHelp(assets.open("faulthelp_EN.json"), "Fault");
        assertEquals(17, help.size());
        // Index 16 is the last of the 17 entries.
        FaultHelpMode last = help.get(16);
        assertEquals("100", last.getCode());
        assertEquals("Bus undervoltage", last.getName());
        assertEquals("Status", last.getType());
    }

    @Test
    public void firstStartFillsTheDatabaseOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DBHelper db = DBHelper.getInstance(activity);
        new InitBluetoothData(activity);
        new initFaultData(activity);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The dialogs are counted before any looper idling, so each constructor shows its dialog
        // during the call itself.
        assertEquals(2, dialogs.size());

        // both loaders work on their own threads and close their dialog when done
        long end = System.currentTimeMillis() + 20000;
        // Idling the main looper lets the dismissals that the worker threads post actually run.
        // The 20-second cap makes a stuck loader fail the next assertion instead of hanging the
        // test.
        while ((dialogs.get(0).isShowing() || dialogs.get(1).isShowing()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(dialogs.get(0).isShowing() || dialogs.get(1).isShowing());

        assertEquals(2, db.getsuperParams("D").size());
        assertEquals(11, db.getsuperParams("F").size());
        assertEquals(1, db.getsuperParams("Y").size());
        assertEquals(2, db.getsuperParams("YYH").size());
        // The children of all groups add up to 168, the count the second start must leave
        // unchanged.
        assertEquals(14 + 91 + 2 + 61, db.getAllChildParams().size());
        List<childParams> gears = db.getChildParams("U2");
        assertEquals(56, gears.size());
        // Rows come back in order: index 0 is F03.00 and index 55, the last of 56, is F04.27.
        assertEquals("【F03.00】", gears.get(0).getArgsParam());
        assertEquals("1:Gear 1|2:Gear 2|3:Gear 3|4:Gear 4", gears.get(0).getRageExplainParam());
        assertEquals("【F04.27】", gears.get(55).getArgsParam());
        List<faultHelp> help = db.getHelpData();
        assertEquals(17, help.size());
        assertEquals("100", help.get(16).getCode());

        // the next start finds the data and loads nothing
        new InitBluetoothData(activity);
        new initFaultData(activity);
        // The total stays at the two dialogs from the first start, so neither loader showed a
        // dialog on finding its data.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(168, db.getAllChildParams().size());
    }
}
