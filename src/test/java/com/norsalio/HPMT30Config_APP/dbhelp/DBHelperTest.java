/*
 * Tests DBHelper on a fresh Robolectric database for each test. It checks that groups and
 * parameters read back by group, that reloading the bundled tables keeps saved parameter sets,
 * that a saved set is renamed and deleted by its tag, and that reads hand out rows the caller may
 * change freely. Small helpers insert rows with only the columns the tests look at set.
 */
package com.norsalio.HPMT30Config_APP.dbhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
 * DBHelper over the real greenDAO tables that MyApplication opens (Robolectric SQLite).
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private DBHelper db;

    @Before
    public void setUp() {
        // DBHelper is a process singleton; each test has a new application and database
        ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
        // The static instance was reset just above, so getInstance builds a new helper on this
        // test's application.
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The group name is superParam's third argument and its set its fourth; getsuperParams filters
     * on the set.
     */
    private void group(String set, String args) {
        db.addTosuperParamsTable(new superParam(null, "", args, set, ""));
    }

    private void child(String group, String args) {
        db.addTochildParamsTable(new childParams(null, "0", "0~9", "", "", "", args, group));
    }

    /**
     * A saved set is one history row plus one modifiParam row per parameter, all sharing the tag.
     * The frame and the other fields are the same in every row.
     */
    private void savedSet(String tag, String name, String... params) {
        db.addHistoryParam(new downLoadItem(null, name, "2024-01-02", "3", tag));
        for (String p : params) {
            db.addToModitiParamsTable(new modifiParam(null, p, "02 03 06 03 01 00 01", "1", tag));
        }
    }

    private void help(String code, String name) {
        db.addToHelpTable(new faultHelp(null, code, name, "", "", "Fault"));
    }

    /**
     * Maps each row to the string the assertions compare: the args name for groups and parameters,
     * getName for modified parameters and getDownName for history rows. Any other type fails the
     * last cast.
     */
    private static List<String> args(List<?> rows) {
        List<String> out = new ArrayList<>();
        for (Object o : rows) {
            out.add(o instanceof superParam ? ((superParam) o).getArgsParam()
                    : o instanceof childParams ? ((childParams) o).getArgsParam()
                    : o instanceof modifiParam ? ((modifiParam) o).getName()
                    : ((downLoadItem) o).getDownName());
        }
        return out;
    }

    @Test
    public void groupsAndParametersComeBackPerGroupInInsertionOrder() {
        child("【F03】", "【F03.01】");
        // The same parameter name under a second group must come back under each group separately,
        // not merged.
        child("U2", "【F03.00】");
        child("【F03】", "【F03.00】");
        group("F", "【F03】");
        group("YYH", "U2");
        group("F", "【F00】");
        child("【F00】", "【F00.03】");

        assertEquals(Arrays.asList("【F03】", "【F00】"), args(db.getsuperParams("F")));
        // Groups of other sets stay out of the list, so "YYH" gets only "U2".
        assertEquals(Arrays.asList("U2"), args(db.getsuperParams("YYH")));
        assertEquals(Arrays.asList("【F03.01】", "【F03.00】"), args(db.getChildParams("【F03】")));
        assertEquals(Arrays.asList("【F03.00】"), args(db.getChildParams("U2")));
        // The whole table keeps insertion order and both 【F03.00】 rows.
        assertEquals(Arrays.asList("【F03.01】", "【F03.00】", "【F03.00】", "【F00.03】"),
                args(db.getAllChildParams()));
    }

    @Test
    public void reloadingBundledDataKeepsTheUsersParameterSets() {
        group("D", "【D00】");
        child("【D00】", "【D00.00】");
        help("100", "Bus undervoltage");
        savedSet("1700000000000", "door A", "【F06.03】");

        // clearAllParams empties the bundled group, parameter and help tables but leaves history
        // and modified-parameter rows.
        db.clearAllParams();

        // isParamSaved and isHelpSaved both report false afterwards, so the next check sees no
        // bundled data.
        assertFalse(db.isParamSaved("D"));
        assertFalse(db.isHelpSaved());
        assertEquals(0, db.getAllChildParams().size());
        assertEquals(Arrays.asList("door A"), args(db.getHistoryData()));
        assertEquals(Arrays.asList("【F06.03】"), args(db.getModifiParam("1700000000000")));
    }

    @Test
    public void renameAndDeleteTouchOnlyTheSetWithThatTag() {
        savedSet("111", "door A", "【F06.03】", "【F06.04】");
        savedSet("222IOB", "door B", "【F28.01】");

        // DownloadActivity renames the row object it listed, found again by dwTag
        downLoadItem listed = db.getHistoryData().get(0);
        // The row is taken from the listed results and changed in place; UpdateHistoryData finds
        // it again by dwTag.
        listed.setDownName("lobby");
        db.UpdateHistoryData(listed);
        List<downLoadItem> rows = db.getHistoryData();
        assertEquals(Arrays.asList("lobby", "door B"), args(rows));
        // Only the name changes; the date and tag stay as they were saved.
        assertEquals("2024-01-02", rows.get(0).getDate());
        assertEquals("111", rows.get(0).getDwTag());

        // Deleting by tag "111" leaves the "222IOB" rows in both tables.
        db.deleteModitiParamsTable("111");
        db.deleteHistoryTable("111");
        assertEquals(0, db.getModifiParam("111").size());
        assertEquals(Arrays.asList("【F28.01】"), args(db.getModifiParam("222IOB")));
        assertEquals(Arrays.asList("door B"), args(db.getHistoryData()));
    }

    @Test
    public void editingReadRowsDoesNotChangeTheNextRead() {
        help("1", "Overcurrent");
        help("100", "Bus undervoltage");
        List<faultHelp> first = db.getHelpData();
        // Changing a field and removing an element of the returned list must not reach the
        // database or change the next getHelpData.
        first.get(0).setName("changed");
        first.remove(1);
        List<faultHelp> again = db.getHelpData();
        assertEquals(2, again.size());
        assertEquals("Overcurrent", again.get(0).getName());
        assertEquals("100", again.get(1).getCode());
    }
}
