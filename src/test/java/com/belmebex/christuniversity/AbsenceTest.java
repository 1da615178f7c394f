/*
 * Robolectric tests for the absence screen, opened from drawer row 4. Each test launches a fresh
 * app through AppHarness, logs in as a student and drives the screen through the helpers below.
 * The tests check the date rows, the detail dialog of one date and its coloured periods, and the
 * empty-list toast. They also check what happens when the portal is unreachable, the token has
 * expired or the session has been dropped. Every wait polls the main looper with
 * AppHarness.waitUntil, so fetches finish before the assertions run.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.absence.AbsenceFragment;
import app.absence.LoginFragment;
import app.absence.NewsFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the absence dates (drawer row 4) and the details dialog of one date. */
@RunWith(RobolectricTestRunner.class)
public class AbsenceTest {
    /**
     * The activity started for this test, and the "MyPrefs" preferences, where the tests read
     * "jwtToken", "userStudentId" and "percent".
     */
    private MainActivity main;
    private SharedPreferences prefs;

    /**
     * Runs before each test, so no test sees another's screens or dialogs.
     */
    @Before
    public void start() throws Exception {
        main = AppHarness.startApp();
        prefs = main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    private void login(String regno, String password) throws Exception {
        AppHarness.logIn(main, regno, password);
        // Returns only once the news screen is shown and "percent" has been stored, so later steps
        // start from a settled, logged-in state.
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof NewsFragment && prefs.contains("percent")));
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Opens Absence and waits until its list has count dates. */
    private AbsenceFragment openAbsence(int count) throws Exception {
        // Clears earlier toasts, so the "No Data Available" check sees only a toast raised by this
        // opening.
        ShadowToast.reset();
        // The null view is passed because only the position and id are needed to pick the row.
        main.drawerList.performItemClick(null, 4, 4);
        // A hidden progress bar on the absence screen means its date fetch has ended.
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof AbsenceFragment
                && ((AbsenceFragment) shown()).progressBar.getVisibility() != View.VISIBLE));
        AbsenceFragment absence = (AbsenceFragment) shown();
        assertEquals(count, absence.dateAdapter.getCount());
        return absence;
    }

    private static String title(AlertDialog dialog) {
        // A null dialog gives null, so the callers' "literal".equals(...) checks are false instead
        // of throwing.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the date at position and returns the dialog it opens. */
    private AlertDialog tap(AbsenceFragment absence, int position) {
        // After the reset, getLatestAlertDialog returns null unless this tap opened a dialog.
        ShadowAlertDialog.reset();
        ListView dates = main.findViewById(R.id.dateList);
        dates.performItemClick(null, position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void datesAndTheDetailsOfOneDate() throws Exception {
        login("2140101", "campus123");
        AbsenceFragment absence = openAbsence(3);
        // Builds the second date's row straight from the adapter, without needing it on screen.
        View row = absence.dateAdapter.getView(1, null, null);
        assertEquals("Monday", text(row, R.id.fourItemTitle));
        assertEquals("1", text(row, R.id.fourItemDetail));
        assertEquals("12/02/2024", text(row, R.id.fourItemDate));

        AlertDialog dialog = tap(absence, 1);
        assertEquals("12/02/2024", title(dialog));
        // The periods load after the dialog opens, so the test polls until the detail list is
        // filled.
        assertTrue(AppHarness.waitUntil(() -> absence.detailAdapter.getCount() == 1));
        View period = absence.detailAdapter.getView(0, null, null);
        assertEquals("1", text(period, R.id.oneItemTitle));
        assertEquals("CS201", text(period, R.id.oneItemDetail));
        int accent = main.getColor(R.color.colorAccent);
        // This date's period is painted colorAccent; the second period of 05/02/2024 below is not.
        assertEquals(accent, ((ColorDrawable) period.getBackground()).getColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal run before isShowing is checked.
        AppHarness.settle(50);
        assertFalse(dialog.isShowing());

        dialog = tap(absence, 0);
        assertEquals("05/02/2024", title(dialog));
        assertTrue(AppHarness.waitUntil(() -> absence.detailAdapter.getCount() == 2));
        View first = absence.detailAdapter.getView(0, null, null);
        View second = absence.detailAdapter.getView(1, null, null);
        assertEquals("2 CS202", text(first, R.id.oneItemTitle) + " " + text(first, R.id.oneItemDetail));
        assertEquals("3 EN204", text(second, R.id.oneItemTitle) + " " + text(second, R.id.oneItemDetail));
        assertFalse(((ColorDrawable) second.getBackground()).getColor() == accent);
    }

    @Test
    public void studentWithoutAbsencesGetsNoDataToast() throws Exception {
        login("2240302", "echo246");
        // A count of 0 confirms that the list is empty before the toast is checked.
        openAbsence(0);
        assertEquals("No Data Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineExpiredAndInvalidReplies() throws Exception {
        login("2140101", "campus123");
        AbsenceFragment absence = openAbsence(3);
        // Kept so that the finally block can point the app back at the working portal.
        String url = System.getProperty("portal.url");
        // Binds a free port and closes the socket again, so nothing listens on the URL and each
        // request fails to connect.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            System.setProperty("portal.url", "http://127.0.0.1:" + socket.getLocalPort());
        }
        try {
            tap(absence, 2);
            assertTrue(AppHarness.waitUntil(() -> "Server Offline".equals(title(ShadowAlertDialog.getLatestAlertDialog()))));
            ShadowAlertDialog.reset();
            // The drawer path must raise the same "Server Offline" dialog as the date tap.
            main.drawerList.performItemClick(null, 4, 4);
            assertTrue(AppHarness.waitUntil(() -> "Server Offline".equals(title(ShadowAlertDialog.getLatestAlertDialog()))));
        } finally {
            System.setProperty("portal.url", url);
        }

        absence = openAbsence(3);
        String token = prefs.getString("jwtToken", "");
        // The stored token is now refused as expired. The tap must close the dialog, return to the
        // news screen and show "SESSION EXPIRED".
        AppHarness.portal.expireTokens();
        AlertDialog dialog = tap(absence, 2);
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof NewsFragment
                && "SESSION EXPIRED".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(dialog.isShowing());
        // The student's news renews the token.
        assertTrue(AppHarness.waitUntil(() -> !token.equals(prefs.getString("jwtToken", token))));

        absence = openAbsence(3);
        // With the session dropped, the app must clear "userStudentId", go to the login screen and
        // show "Invalid Session".
        AppHarness.portal.dropSessions();
        tap(absence, 2);
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof LoginFragment && !prefs.contains("userStudentId")
                && "Invalid Session".equals(title(ShadowAlertDialog.getLatestAlertDialog()))));

        // A fresh login is needed, since the step above logged out. The expired and dropped cases
        // are then repeated through the drawer instead of a date tap.
        login("2140101", "campus123");
        String renewed = prefs.getString("jwtToken", "");
        AppHarness.portal.expireTokens();
        ShadowToast.reset();
        main.drawerList.performItemClick(null, 4, 4);
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof NewsFragment
                && "SESSION EXPIRED".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppHarness.waitUntil(() -> !renewed.equals(prefs.getString("jwtToken", renewed))));
        AppHarness.portal.dropSessions();
        main.drawerList.performItemClick(null, 4, 4);
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof LoginFragment && !prefs.contains("userStudentId")
                && "Invalid Session".equals(title(ShadowAlertDialog.getLatestAlertDialog()))));
    }
}
