/*
 * Checks, under Robolectric, how parameter names become controller register addresses in three
 * places: the scan that asks each parameter's attributes, the handling of an attribute reply, and
 * the list of registers an upload reads. A RecordingService subclass records each request as a
 * "function register" string instead of writing it. The DBHelper singleton is reset before each
 * test so every test gets a fresh database.
 */
package com.norsalio.HPMT30Config_APP.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norsalio.HPMT30Config_APP.activity.DownloadActivity;
import com.norsalio.HPMT30Config_APP.adapter.childAdapter;
import com.norsalio.HPMT30Config_APP.bluetooth.BluetoothLeService;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.childParams;
import com.norsalio.HPMT30Config_APP.model.UpLoadModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parameter name → register as BaseParamSetActivity and DownloadActivity build it: "【F06.03】" is
 * tag F, group 06, index 03; high byte = group + tag offset (F+0 P+50 H+70 Y+90 D+200 G+220 U+230).
 */
@RunWith(RobolectricTestRunner.class)
public class ParamAddressTest {

    /** Records the requests a screen sends instead of writing them to a controller. */
    static class RecordingService extends BluetoothLeService {
        /**
         * Requests in the order they were sent; readBLueToothData keeps only the function and
         * register, dropping the address and count.
         */
        final List<String> sent = new ArrayList<>();

        @Override
        public void readBLueToothData(String addr, String func, String reg, String count) {
            sent.add(func + " " + reg);
        }

        @Override
        public void readProperty(String reg) {
            // Attribute requests are recorded with function 04, the same function readProperty
            // puts in its frame in the Bluetooth service test.
            sent.add("04 " + reg);
        }
    }

    private final RecordingService service = new RecordingService();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabaseHelper() {
        // DBHelper is a process singleton; each test has a new application and database
        ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
    }

    /**
     * Only the name and group matter to these tests; the other columns are fixed, for example the
     * range "0~9".
     */
    private static childParams param(String name, String group) {
        return new childParams(null, "0", "0~9", "", "", "", name, group);
    }

    @Test
    public void showDifferentScanAsksEachParameterAtItsRegister() {
        BaseParamSetActivity screen = new BaseParamSetActivity();
        screen.bluetoothLeService = service;
        String[] names = {"【F06.03】", "【P03.01】", "【H01.02】", "【Y05.01】", "【D01.40】",
                "【G02.10】", "【U01.05】", "【F09.12】"};
        for (String n : names) {
            screen.secondList.add(param(n, "g"));
        }
        // Each FiterSecondList call handles the row at ListPosition, so stepping i asks the
        // parameters one at a time in list order.
        for (int i = 0; i < names.length; i++) {
            screen.ListPosition = i;
            screen.FiterSecondList();
        }
        // Worked addresses: 【P03.01】 gives 3+50=53=0x35 and index 01, so "3501"; 【D01.40】 gives
        // 1+200=201=0xc9 and 40=0x28, so "c928"; 【F09.12】 gives 09 and 12=0x0c, so "090c".
        // Registers are lower-case hex.
        assertEquals(Arrays.asList("04 0603", "04 3501", "04 4702", "04 5f01", "04 c928",
                "04 de0a", "04 e705", "04 090c"), service.sent);
    }

    @Test
    public void attributeReplyOnAFreshScreenSetsScalingUnitLimitRangeAndAsksTheValue() {
        BaseParamSetActivity screen = new BaseParamSetActivity();
        screen.bluetoothLeService = service;
        screen.share = app.getSharedPreferences("hpmt", Context.MODE_PRIVATE);
        screen.ChildAdapter = new childAdapter(app, screen.secondList, screen.paramsValue);
        // what ParametersParamSetActivity sets when a row is tapped, before readProperty
        screen.arg = "【F03.03】";
        screen.Args = "【F03】";
        screen.ParamTag = "F";
        screen.firstAdd = 3;
        screen.seconAdd = 3;

        // max 5000, min 10, attribute word 0x0144: unit 00001 (Hz), limit 01, scaling 2 (÷100)
        screen.readDataFromBlutooth("02 04 03 03 13 88 00 0A 01 44 53 05");

        assertEquals(2, screen.flag);
        assertEquals("00001", screen.unitBit);
        assertEquals("01", screen.limit);
        assertEquals(5000, screen.max);
        assertEquals(10, screen.min);
        assertEquals("0.10~50.00", screen.Rang);
        // After the attribute reply, the screen reads the value on its own with function 03 at
        // F03.03's register 0303.
        assertEquals(Arrays.asList("03 0303"), service.sent);
    }

    @Test
    public void uploadReadsEveryFParameterOnceAndF28F29OnlyForExpertControllers() {
        DBHelper db = DBHelper.getInstance(app);
        db.addTochildParamsTable(param("【D01.40】", "【D01】"));
        db.addTochildParamsTable(param("【F06.03】", "【F06】"));
        db.addTochildParamsTable(param("【F28.01】", "【F28】"));
        db.addTochildParamsTable(param("【F29.00】", "【F29】"));
        db.addTochildParamsTable(param("【F17.24】", "【F17】"));
        // This row has an F parameter name but sits in group "U2", not a bracketed F group, and
        // the expected lists leave it out.
        db.addTochildParamsTable(param("【F03.00】", "U2")); // YYH copy of an F row
        db.addTochildParamsTable(param("【Y05.01】", "【Y05】"));

        DownloadActivity screen = new DownloadActivity();
        screen.share = app.getSharedPreferences("hpmt", Context.MODE_PRIVATE);
        // Only F rows are read, so D01.40 and Y05.01 are skipped. Without the preference, F28 and
        // F29 are skipped too. 【F17.24】 becomes 17=0x11 and 24=0x18, giving "1118".
        assertEquals(Arrays.asList("0603", "1118"), uploadAddresses(screen));
        // With "isopen_expararm" true, F28.01 and F29.00 join in table order as "1c01" (28=0x1c)
        // and "1d00" (29=0x1d).
        screen.share.edit().putBoolean("isopen_expararm", true).commit();
        assertEquals(Arrays.asList("0603", "1c01", "1d00", "1118"), uploadAddresses(screen));
    }

    private static List<String> uploadAddresses(DownloadActivity screen) {
        // getUpLoadData and UpData are reached by reflection because they are not visible here.
        // The helper returns each queued model's address in order.
        ReflectionHelpers.callInstanceMethod(screen, "getUpLoadData");
        List<UpLoadModel> up = ReflectionHelpers.getField(screen, "UpData");
        List<String> ids = new ArrayList<>();
        for (UpLoadModel m : up) {
            ids.add(m.getAddId());
        }
        return ids;
    }
}
