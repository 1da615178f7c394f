/*
 * Robolectric tests of the timetable screen opened from drawer row 6, run after a student login in
 * the stub portal. open clicks the row and waits for a new TimetableFragment with seven day tabs.
 * rows finds a day's page fragment by the tag "f" plus its position and formats each lesson row as
 * "subject|times|code|room". The tests check tab–pager sync, period numbering and sorting,
 * placeholders for a missing room or block, a session-expired restart, and a Server Offline dialog
 * when the portal cannot be reached.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.absence.NewsFragment;
import app.absence.TimetableFragment;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the timetable (drawer row 6), seven day tabs with their lessons sorted. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    /**
     * Portal data the stub server normally serves; one test swaps in an edited copy and loads this
     * file back afterwards.
     */
    private static final Path DATA = Paths.get("stubs/portal/portal-data.json");
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        main = AppHarness.startApp();
        AppHarness.logIn(main, "2140101", "campus123");
        // Each test starts only once News is shown and the "percent" preference has been written
        // after login.
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof NewsFragment
                && main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).contains("percent")));
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Opens row 6 and waits until the tabs are set up. */
    private TimetableFragment open() throws InterruptedException {
        TimetableFragment f = click();
        assertTrue(AppHarness.waitUntil(() -> f.tabLayout.getTabCount() == 7));
        return f;
    }

    private TimetableFragment click() throws InterruptedException {
        Fragment before = shown();
        // No row view is needed, so null is passed; position and id are both 6.
        main.drawerList.performItemClick(null, 6, 6);
        // The fragment must also differ from the one shown before, so opening the timetable again
        // waits for the replacement instance.
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof TimetableFragment && shown() != before));
        return (TimetableFragment) shown();
    }

    /** The rows the page at position shows: "number. subject|times|code|room block". */
    private List<String> rows(TimetableFragment f, int position) throws InterruptedException {
        // A page exists only after the pager creates and inflates it, so this waits for it first.
        assertTrue(AppHarness.waitUntil(() -> page(f, position) != null));
        ListView list = page(f, position).getView().findViewById(R.id.lessonList);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view is built for every index, so all rows are read, not only those laid out
            // on screen.
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.periodSub) + "|" + text(row, R.id.periodTiming) + "|"
                    + text(row, R.id.periodFaculty) + "|" + text(row, R.id.periodRoom));
        }
        return rows;
    }

    private static Fragment page(TimetableFragment f, int position) {
        Fragment page = f.getChildFragmentManager().findFragmentByTag("f" + position);
        // Null covers both a page not yet added and one whose view is not yet inflated.
        return page != null && page.getView() != null ? page : null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void weekShowsSevenDayTabsThatFollowThePager() throws Exception {
        TimetableFragment f = open();
        String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        for (int i = 0; i < 7; i++) {
            assertEquals(days[i], f.tabLayout.getTabAt(i).getText().toString());
        }
        assertEquals(List.of("1. Data Structures|09:00-09:55|CS201|204 (Main)",
                "2. Operating Systems|10:00-10:55|CS202|204 (Main)",
                "3. Discrete Mathematics|11:00-11:55|MA203|112 (Main)"), rows(f, 0));
        f.tabLayout.getTabAt(3).select();
        AppHarness.settle(200);
        assertEquals(3, f.viewPager.getCurrentItem());
        // Thursday has periods 1 and 4: the leading number is the lesson's period, not its row
        // index, so the gap stays.
        assertEquals(List.of("1. Discrete Mathematics|09:00-09:55|MA203|112 (Main)",
                "4. Data Structures|12:00-12:55|CS201|204 (Main)"), rows(f, 3));
        // Setting the pager selects the matching tab, just as selecting tab 3 moved the pager.
        f.viewPager.setCurrentItem(6);
        AppHarness.settle(200);
        assertEquals(6, f.tabLayout.getSelectedTabPosition());
        // Sunday has no lessons, so its list is empty.
        assertEquals(List.of(), rows(f, 6));
    }

    @Test
    public void rowsTakeNumberTimesAndPlaceholdersAndSortByPeriod() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA), "UTF-8"));
        JSONArray week = data.getJSONObject("timetable").getJSONArray("501");
        // Period 10 is added before period 9. The expected order 9, 10 shows numeric sorting,
        // because sorting as text would put "10" first.
        week.put(lesson(10, "Seminar", "13:00", "13:55", "Hall", null));
        week.put(lesson(9, "Library Hour", "12:00", "12:55", null, "Annexe"));
        File changed = File.createTempFile("timetable", ".json");
        Files.write(changed.toPath(), data.toString().getBytes("UTF-8"));
        // The finally block reloads the original data and deletes the temp file, so other tests
        // see unchanged lessons.
        AppHarness.portal.load(changed.toPath());
        try {
            TimetableFragment f = open();
            f.viewPager.setCurrentItem(4);
            // A null block leaves the room followed by " ---". A null room leaves it blank before
            // " (Annexe)".
            assertEquals(List.of("2. Operating Systems Lab|10:00-11:55|CS202|Lab 1 ---",
                    "9. Library Hour|12:00-12:55|LB100| (Annexe)",
                    "10. Seminar|13:00-13:55|LB100|Hall ---"), rows(f, 4));
            f.viewPager.setCurrentItem(2);
            assertEquals("2. Discrete Mathematics Tutorial|10:00-10:55|MA203| ---", rows(f, 2).get(1));
        } finally {
            AppHarness.portal.load(DATA);
            changed.delete();
        }
    }

    private static JSONObject lesson(int period, String subject, String start, String end, String room, String block)
            throws Exception {
        // Nulls become JSONObject.NULL because org.json's put with a Java null removes the key
        // instead of storing a JSON null.
        return new JSONObject().put("day", "friday").put("period", period).put("subject", subject)
                .put("code", "LB100").put("start", start).put("end", end)
                .put("room", room == null ? JSONObject.NULL : room)
                .put("block", block == null ? JSONObject.NULL : block);
    }

    @Test
    public void expiredSessionRestartsAndFailedDownloadShowsServerOffline() throws Exception {
        AppHarness.portal.expireTokens();
        // click is used, not open, because the tabs may never be set up once the session is
        // refused.
        click();
        assertTrue(AppHarness.waitUntil(() -> "SESSION EXPIRED".equals(ShadowToast.getTextOfLatestToast())));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        String base = System.getProperty("portal.url");
        int closedPort;
        // Binding to port 0 picks a free port, and closing the socket leaves nothing listening
        // there, so requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("portal.url", "http://127.0.0.1:" + closedPort);
        try {
            TimetableFragment f = open();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Server Offline", String.valueOf(shadowOf(dialog).getTitle()));
            // After the failed download, the progress bar is hidden.
            assertEquals(View.INVISIBLE, f.progressBar.getVisibility());
        } finally {
            System.setProperty("portal.url", base);
        }
    }
}
