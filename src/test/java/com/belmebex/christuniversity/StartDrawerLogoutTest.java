/*
 * Robolectric tests of the main activity's start, drawer, back press and logout. Each test first
 * calls startMain, which sets the shared main field; every helper reads that field. The shown
 * helper reads the fragment in the content frame, and rows reads the drawer's row labels. The
 * tests follow a guest and a logged-in student through the drawer. They check which screen each
 * row opens, when a "Login required" toast appears, how the toolbar button animates the drawer
 * arrow, the two-press exit, and the Yes/No logout dialog.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import app.absence.AttendanceFragment;
import app.absence.LoginFragment;
import app.absence.NewsFragment;
import app.absence.NotificationPrefsFragment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the start, the drawer with its login gate and toggle, the back-press exit, logout. */
@RunWith(RobolectricTestRunner.class)
public class StartDrawerLogoutTest {
    /**
     * Activity under test, replaced by each startMain call, so no helper may run before it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHarness.install();
    }

    private void startMain(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so the drawer and first
        // fragment exist. Callers pass either the intent the splash started or null.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppHarness.settle(300);
    }

    private Fragment shown() {
        // Returns null if no fragment sits in the content frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        // Only children the ListView has laid out are read, so rows scrolled off screen would be
        // missing; all nine drawer rows are expected here.
        for (int i = 0; i < main.drawerList.getChildCount(); i++) {
            texts.add(((TextView) main.drawerList.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
        }
        return texts;
    }

    private void tapRow(int position) throws Exception {
        // The position must already be laid out, because getChildAt returns null otherwise;
        // position doubles as the row id.
        main.drawerList.performItemClick(main.drawerList.getChildAt(position), position, position);
        AppHarness.settle(100);
    }

    private boolean drawerOpen() {
        return main.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /** Clicks the toolbar's navigation button, then draws frames as the device does until the slide ends. */
    private List<Float> clickNavigationAndDraw() {
        // The navigation button is taken to be the toolbar's ImageButton child, and each such
        // child is clicked.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        View decor = main.getWindow().getDecorView();
        // The decor view must be laid out with non-zero size, because createBitmap rejects a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        List<Float> arrow = new ArrayList<>();
        // 50 frames of 16 ms cover 800 ms of looper time, and progress is sampled after each draw.
        // The tests can then see values strictly between 0 and 1, which shows the arrow animated
        // rather than jumped.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
            arrow.add(main.drawerToggle.drawerArrow.getProgress());
        }
        return arrow;
    }

    private void pressBack() {
        // A full press needs both the down and the up event; the looper is then idled so the toast
        // or finish request runs.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(AlertDialog dialog, String text) {
        // The positive button is tried first, then the negative; the first whose label equals text
        // is clicked. If neither matches, the test fails.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && text.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void launcherShowsNewsAndNavigationButtonTogglesDrawer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launcher entry must be the splash screen, not the main activity.
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // MainActivity is started with the intent the splash queued, so the test covers the same
        // path as a real launch.
        assertTrue(AppHarness.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertTrue(splash.isFinishing());
        startMain(shadowOf(splash).getNextStartedActivity());
        assertTrue(shown() instanceof NewsFragment);
        // Guest drawer: a greeting row at 0, six screens, Login at 7, Settings at 8.
        assertEquals(Arrays.asList("Hi, Guest", "News", "Attendance", "Value Added Attendance", "Absence",
                "Marks Card", "Timetable", "Login", "Settings"), rows());
        // The greeting row hides its icon; its view, reused for another row, shows it again.
        View greeting = main.menuAdapter.getView(0, null, main.drawerList);
        assertEquals(View.VISIBLE, main.menuAdapter.getView(1, greeting, main.drawerList).findViewById(R.id.matimg).getVisibility());

        assertFalse(drawerOpen());
        List<Float> opening = clickNavigationAndDraw();
        assertTrue(drawerOpen());
        // At least one sampled value between 0 and 1 proves the arrow moved through the slide; it
        // must end fully at 1 when the drawer is open.
        assertTrue(opening.stream().anyMatch(p -> p > 0f && p < 1f));
        assertEquals(1f, main.drawerToggle.drawerArrow.getProgress(), 0f);
        List<Float> closing = clickNavigationAndDraw();
        assertFalse(drawerOpen());
        assertTrue(closing.stream().anyMatch(p -> p > 0f && p < 1f));
        assertEquals(0f, main.drawerToggle.drawerArrow.getProgress(), 0f);
    }

    @Test
    public void guestIsSentToLoginOnlyFromRowsThatNeedIt() throws Exception {
        startMain(null);
        // Rows 2 to 6 all need login. Row 1 (News) is tapped before each one, so LoginFragment
        // appearing is caused by that row alone.
        for (int row = 2; row <= 6; row++) {
            tapRow(1);
            assertRowOpens(row, LoginFragment.class, "Login required");
        }
        // After the loop Login is shown. The greeting row then brings back News, and Login,
        // Settings and News open with no toast.
        assertRowOpens(0, NewsFragment.class, null);
        assertRowOpens(7, LoginFragment.class, null);
        assertRowOpens(8, NotificationPrefsFragment.class, null);
        assertRowOpens(1, NewsFragment.class, null);
    }

    private void assertRowOpens(int row, Class<?> screen, String toast) throws Exception {
        // A reset is needed so that a null expectation means this tap raised no toast, not that an
        // earlier toast was read.
        ShadowToast.reset();
        tapRow(row);
        assertEquals("row " + row, toast, ShadowToast.getTextOfLatestToast());
        assertTrue("row " + row, screen.isInstance(shown()));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        startMain(null);
        // The first press only warns, and the activity keeps running.
        pressBack();
        assertEquals("Tap Back Again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After exactly 2000 ms the window has closed, so the second press warns again instead of
        // exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ShadowToast.reset();
        pressBack();
        assertEquals("Tap Back Again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The third press comes 1900 ms after the second, within the window, so the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        pressBack();
        assertTrue(main.isFinishing());
    }

    @Test
    public void studentLogsOutWithYesAndStaysWithNo() throws Exception {
        startMain(null);
        AppHarness.logIn(main, "2140101", "campus123");
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof NewsFragment));
        AppHarness.settle(300);
        List<String> rows = rows();
        // Once logged in, the greeting shows the student's name with the number in brackets, and
        // row 7 becomes Logout.
        assertEquals("Hi, Asha Rao (2140101)", rows.get(0));
        assertEquals("Logout", rows.get(7));

        ShadowToast.reset();
        tapRow(2);
        // Logged in, row 2 opens Attendance with no toast.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(shown() instanceof AttendanceFragment);

        tapRow(7);
        assertEquals("Logout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Answering No keeps the session: News is shown and "authenticated" stays "true".
        answer(ShadowAlertDialog.getLatestAlertDialog(), "No");
        AppHarness.settle(300);
        assertTrue(shown() instanceof NewsFragment);
        SharedPreferences prefs = main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals("true", prefs.getString("authenticated", ""));

        tapRow(7);
        answer(ShadowAlertDialog.getLatestAlertDialog(), "Yes");
        AppHarness.settle(300);
        // Answering Yes empties MyPrefs, shows Login, reverts the drawer to guest rows and brings
        // the login gate back.
        assertTrue(prefs.getAll().isEmpty());
        assertTrue(shown() instanceof LoginFragment);
        rows = rows();
        assertEquals("Hi, Guest", rows.get(0));
        assertEquals("Login", rows.get(7));
        tapRow(2);
        assertEquals("Login required", ShadowToast.getTextOfLatestToast());
    }
}
