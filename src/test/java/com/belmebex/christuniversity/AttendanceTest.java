/*
 * Robolectric tests for the attendance screen (drawer row 2) and the value-added attendance screen
 * (row 3). Each test launches the app through AppHarness, logs in and opens a row. It then checks
 * the totals, their colour bands, the values saved to preferences and the subject groups held by
 * the AttendanceAdapter. One test feeds hand-built replies straight into AttendanceTask and
 * ValueAddedAttendanceTask to pin down band limits, child order and rounding. Others check the
 * alert for a student without value-added data, and both screens against an unreachable portal,
 * expired tokens and dropped sessions.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.absence.ValueAddedAttendanceFragment;
import app.absence.AttendanceFragment;
import app.absence.ValueAddedAttendanceTask;
import app.absence.AttendanceTask;
import app.absence.LoginFragment;
import app.absence.NewsFragment;
import app.news.AttendanceAdapter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: Attendance (drawer row 2) and value-added attendance (row 3). */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * The activity started for this test, and the "MyPrefs" preferences, where the saved totals,
     * token and student id are read.
     */
    private MainActivity main;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        main = AppHarness.startApp();
        prefs = main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    private void login(String regno, String password) throws Exception {
        AppHarness.logIn(main, regno, password);
        // Waits for both the news screen and the "percent" preference, so every test starts fully
        // logged in.
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof NewsFragment && prefs.contains("percent")));
    }

    /**
     * Row 2 opens attendance and row 3 value-added attendance. Passing a null view is enough for
     * the drawer's click handling.
     */
    private void open(int row) {
        main.drawerList.performItemClick(null, row, row);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static String title(AlertDialog dialog) {
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int band(int id) {
        // Gives the drawable resource the background was inflated from, so it can be compared with
        // R.drawable.total_low, total_mid or total_high.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The texts of group g's header followed by those of its child rows. */
    private static String rows(AttendanceAdapter adapter, int g) {
        // Produces "header / child / child". For example, group 0 of the sample student reads
        // "Data Structures 93.55% / Theory 42 39 92.86% / Practical 20 19 95.00%".
        StringBuilder out = new StringBuilder(texts(adapter.getGroupView(g, true, null, null)));
        for (int c = 0; c < adapter.getChildrenCount(g); c++) {
            out.append(" / ").append(texts(adapter.getChildView(g, c, false, null, null)));
        }
        return out.toString();
    }

    private static String texts(View row) {
        // Each row is taken to be a ViewGroup whose direct children are all TextViews; their texts
        // are joined with single spaces.
        android.view.ViewGroup group = (android.view.ViewGroup) row;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            out.append(i == 0 ? "" : " ").append(((TextView) group.getChildAt(i)).getText());
        }
        return out.toString();
    }

    @Test
    public void attendanceShowsBandedTotalsAndSubjects() throws Exception {
        login("2140101", "campus123");
        open(2);
        // A non-empty total percentage means the reply has been parsed and shown.
        assertTrue(AppHarness.waitUntil(() -> text(R.id.totalPercentage).length() > 0));
        assertEquals("174", text(R.id.totalClasses));
        assertEquals("154", text(R.id.totalClassesPresent));
        assertEquals("88.51%", text(R.id.totalPercentage));
        // 88.51 is at least 85, so it takes the high band; the parsing test below checks the band
        // limits.
        assertEquals(R.drawable.total_high, band(R.id.totalPercentage));
        assertEquals(R.drawable.total_high, band(R.id.totalClasses));
        // The saved percentage has no "%" sign, while the screen shows "88.51%".
        assertEquals("88.51", prefs.getString("pretotalPercentageT", ""));
        assertEquals("174", prefs.getString("totalClassesT", ""));
        assertEquals("154", prefs.getString("totalClassesPresentT", ""));
        AttendanceAdapter adapter = ((AttendanceFragment) shown()).adapter;
        assertEquals(4, adapter.getGroupCount());
        assertEquals("Data Structures 93.55% / Theory 42 39 92.86% / Practical 20 19 95.00%", rows(adapter, 0));
        assertEquals("Discrete Mathematics 93.75% / Theory 38 36 94.74% / Tutorial 10 9 90.00%", rows(adapter, 2));
        ExpandableListView list = main.findViewById(R.id.listView);
        // Tapping the first header must expand its group.
        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void valueAddedRoundsPercentagesAndNamesExtraCurricular() throws Exception {
        login("2140101", "campus123");
        open(3);
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof ValueAddedAttendanceFragment
                && ((ValueAddedAttendanceFragment) shown()).adapter.getGroupCount() == 2));
        AttendanceAdapter adapter = ((ValueAddedAttendanceFragment) shown()).adapter;
        // Value-added percentages are shown to two decimals (11 of 12 gives 91.67%). The test
        // below shows that 100 stays "100" on this screen.
        assertEquals("Communication Skills 91.67% / Theory 12 11 91.67%", rows(adapter, 0));
        assertEquals("Extra Curricular 100% / Activity 8 8 100%", rows(adapter, 1));
    }

    @Test
    public void studentWithoutValueAddedGetsAlertThatRestartsMain() throws Exception {
        login("2240301", "delta789");
        // Two rounds: dismissing the alert by cancel, and by its positive button, must each
        // restart MainActivity.
        for (boolean byButton : new boolean[] {false, true}) {
            ShadowAlertDialog.reset();
            // Clears earlier starts, so getNextStartedActivity returns only the restart caused by
            // this round's alert.
            shadowOf(main).clearNextStartedActivities();
            open(3);
            assertTrue(AppHarness.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("No data available for value added attendance.", String.valueOf(shadowOf(alert).getMessage()));
            if (byButton) {
                alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                alert.cancel();
            }
            AppHarness.settle(100);
            Intent restart = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        }
    }

    /**
     * Builds a reply with totals 40 and 30, the given total percentage, and a subject "BI1". That
     * subject's level percentage is padded with spaces, and its Lab, Practical and Theory rows
     * appear in that order. A null entry in AllCodes has its data under the key "null", which the
     * assertions below expect to be shown as Extra Curricular.
     */
    private static String reply(String total, String pct) {
        // %s is filled with the attendance type by String.format; pct is joined in directly.
        String row = "{\"SubjectName\":\"Biology\",\"AttendanceType\":\"%s\",\"SubjectClassesHeld\":\"12\","
                + "\"SubjectClassesAttended\":\"11\",\"SubjectClassesAttendedPercentage\":\"" + pct + "\"}";
        return "{\"TotalClasses\":\"40\",\"totalClassesPresent\":\"30\",\"TotalPercentage\":\"" + total
                + "\",\"AllCodes\":[\"BI1\",null],\"BI1\":{\"TotalSubjectClasses\":\"36\",\"SubjectLevelPercentage\":\" "
                + pct + " \",\"Lab\":" + String.format(row, "Lab") + ",\"Practical\":" + String.format(row, "Practical")
                + ",\"Theory\":" + String.format(row, "Theory") + "},\"null\":{\"SubjectLevelPercentage\":\"100\",\"Sports\":"
                + String.format(row, "Sports") + "}}";
    }

    @Test
    public void parsingRulesBandsAndRounding() throws Exception {
        login("2140101", "campus123");
        open(2);
        assertTrue(AppHarness.waitUntil(() -> text(R.id.totalPercentage).length() > 0));
        AttendanceFragment regular = (AttendanceFragment) shown();
        // The band limits are inclusive lower bounds: 74.99 is low, 75 and 84.99 are mid, and 85
        // is high.
        Object[][] bands = {{"74.99", R.drawable.total_low}, {"75", R.drawable.total_mid},
            {"84.99", R.drawable.total_mid}, {"85", R.drawable.total_high}};
        // A reply without a numeric total shows its totals uncoloured and says the reply is invalid.
        regular.summaryValues.clear();
        // An empty total shows only "%", with no band, and raises "Invalid Reply".
        regular.attendanceJson = reply("", "92.456");
        // Runs the task on the test thread against the set JSON, so its results can be checked as
        // soon as run returns.
        new AttendanceTask(regular, 1).run();
        assertEquals("%", text(R.id.totalPercentage));
        assertEquals("Invalid Reply", title(ShadowAlertDialog.getLatestAlertDialog()));
        for (Object[] b : bands) {
            // Emptied each round so that groups from the previous reply do not pile up.
            regular.summaryValues.clear();
            regular.groups.clear();
            regular.childItems.clear();
            regular.attendanceJson = reply((String) b[0], "92.456");
            new AttendanceTask(regular, 1).run();
            assertEquals(b[0] + "%", text(R.id.totalPercentage));
            assertEquals(b[1], band(R.id.totalPercentage));
            // The present-classes count takes the same band as the percentage.
            assertEquals(b[1], band(R.id.totalClassesPresent));
            assertEquals(b[0], prefs.getString("pretotalPercentageT", ""));
        }
        // The regular screen shows the percentage exactly as sent, 92.456.
        String part = " 12 11 92.456%";
        // Children appear as Theory, Practical, Lab, although the reply lists Lab first. The
        // padded header percentage is shown trimmed.
        assertEquals("Biology 92.456% / Theory" + part + " / Practical" + part + " / Lab" + part, rows(regular.adapter, 0));
        assertEquals("Extra Curricular 100% / Sports" + part, rows(regular.adapter, 1));

        open(3);
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof ValueAddedAttendanceFragment
                && ((ValueAddedAttendanceFragment) shown()).adapter.getGroupCount() == 2));
        ValueAddedAttendanceFragment valueAdded = (ValueAddedAttendanceFragment) shown();
        valueAdded.groups.clear();
        valueAdded.childItems.clear();
        // The total of 80 does not affect these rows; only the subject figures are checked.
        valueAdded.responseBody = reply("80", "92.456");
        new ValueAddedAttendanceTask(valueAdded, 1).run();
        // Value-added rounds 92.456 to 92.46, while "100" is left as is.
        part = " 12 11 92.46%";
        assertEquals("Biology 92.46% / Theory" + part + " / Practical" + part + " / Lab" + part, rows(valueAdded.adapter, 0));
        assertEquals("Extra Curricular 100% / Sports" + part, rows(valueAdded.adapter, 1));
    }

    @Test
    public void offlineExpiredAndInvalidReplies() throws Exception {
        String url = System.getProperty("portal.url");
        // Both screens are put through the same three failure cases.
        for (int row : new int[] {2, 3}) {
            // Each round logs in again, since the round before ended on the login screen.
            login("2140101", "campus123");
            ShadowAlertDialog.reset();
            // Binds a free port and closes it at the end of the try, leaving a URL on which
            // connections are refused.
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                System.setProperty("portal.url", "http://127.0.0.1:" + socket.getLocalPort());
            }
            try {
                open(row);
                assertTrue(AppHarness.waitUntil(() -> "Server Offline".equals(title(ShadowAlertDialog.getLatestAlertDialog()))));
            } finally {
                // Restores the portal URL so the expired and dropped cases reach a live portal.
                System.setProperty("portal.url", url);
            }

            String token = prefs.getString("jwtToken", "");
            // The app must answer an expired token by returning to the news screen with "SESSION
            // EXPIRED"; opening the news then renews the token.
            AppHarness.portal.expireTokens();
            open(row);
            assertTrue(AppHarness.waitUntil(() -> shown() instanceof NewsFragment
                    && "SESSION EXPIRED".equals(ShadowToast.getTextOfLatestToast())));
            // The student's news renews the token.
            assertTrue(AppHarness.waitUntil(() -> !token.equals(prefs.getString("jwtToken", token))));

            // A dropped session must clear "userStudentId" and show "Invalid Session" on the login
            // screen.
            AppHarness.portal.dropSessions();
            open(row);
            assertTrue(AppHarness.waitUntil(() -> shown() instanceof LoginFragment && !prefs.contains("userStudentId")
                    && "Invalid Session".equals(title(ShadowAlertDialog.getLatestAlertDialog()))));
        }
    }
}
