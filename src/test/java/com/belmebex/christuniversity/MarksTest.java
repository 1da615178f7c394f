/*
 * Checks the marks screens. Each test logs a student in on a newly built MainActivity and opens
 * drawer row 5 to reach ResultListFragment, which holds the regular and supplementary exam
 * spinners. Submit then starts a marks card activity, and the test builds that card itself from
 * the captured Intent. The chosen exam is read back from "MyPrefsRegular" or
 * "MyPrefsSupplementary", while the login state lives in "MyPrefs". cardRules feeds JSON straight
 * into MarksFetchTask on a card built without an intent. The session tests make the harness portal
 * reject tokens or sessions and check how the list and the card recover.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.absence.LoginFragment;
import app.absence.MarksFetchTask;
import app.absence.NewsFragment;
import app.absence.RegularMarksFragment;
import app.absence.ResultListFragment;
import java.util.ArrayList;
import java.util.List;
import models.SubjectKey;
import models.SubjectMark;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Marks card: the exam lists of drawer row 5, Submit, and both marks cards. */
@RunWith(RobolectricTestRunner.class)
public class MarksTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Only install runs here; each test builds its own MainActivity through login, or only a
        // card through showCard, so cardRules needs no logged-in activity.
        AppHarness.install();
    }

    private void login(String regno, String password) throws Exception {
        // setup drives the activity through create, start and resume, so the drawer exists before
        // logIn.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.settle(300);
        AppHarness.logIn(main, regno, password);
        // The "response" key marks that the login reply was stored; the longer settle gives the
        // screens that follow time to finish.
        assertTrue(AppHarness.waitUntil(() -> prefs("MyPrefs").contains("response")));
        AppHarness.settle(500);
    }

    /** Logs in, opens drawer row 5 and waits until both lists are bound. */
    private void openMarksList(String regno, String password) throws Exception {
        login(regno, password);
        // A null view with position and id 5 acts like a tap on drawer row 5.
        main.drawerList.performItemClick(null, 5, 5);
        // The progress bar turning INVISIBLE signals that the fetch finished; the fragment type
        // alone could be seen before the spinners are filled.
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof ResultListFragment
                && ((ResultListFragment) shown()).progressBar.getVisibility() == View.INVISIBLE));
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static Intent started(Activity from) throws Exception {
        // Robolectric records startActivity calls instead of launching them; peek waits without
        // consuming, then getNextStartedActivity takes that Intent off the queue.
        assertTrue(AppHarness.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> T showCard(Class<T> type, Intent intent) throws Exception {
        // The started activity is not launched by Robolectric, so the card is built here from the
        // Intent; cardRules and the session tests pass null and build it without the list's
        // intent.
        T card = Robolectric.buildActivity(type, intent).setup().get();
        // The wait ends when there is no progress_layout or it is no longer VISIBLE; its result is
        // not asserted, so a card that keeps its spinner is still returned.
        AppHarness.waitUntil(() -> card.findViewById(R.id.progress_layout) == null
                || card.findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE);
        return card;
    }

    /** Taps Submit, checks that it starts a card of type and shows that card. */
    private <T extends Activity> T submitForCard(Class<T> type) throws Exception {
        main.findViewById(R.id.submitButton).performClick();
        Intent next = started(main);
        // Comparing the component class name checks which card Submit chose for the checked radio.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return showCard(type, next);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static boolean hasBackground(Activity a, int drawable) {
        // Drawables loaded from the same resource share a ConstantState, so comparing states tells
        // which resource set the header background without comparing pixels.
        return a.findViewById(R.id.headerClass).getBackground().getConstantState()
                == a.getDrawable(drawable).getConstantState();
    }

    /** Spinner labels, or the codes of a card's subject rows or subject list. */
    private static List<String> items(Adapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // SubjectMark and SubjectKey rows are reduced to their code field, and anything else,
            // such as spinner labels, to toString.
            out.add(item instanceof SubjectMark ? ((SubjectMark) item).code
                    : item instanceof SubjectKey ? ((SubjectKey) item).code : item.toString());
        }
        return out;
    }

    private static List<String> rows(Activity a, int list) {
        return items(((AdapterView<?>) a.findViewById(list)).getAdapter());
    }

    @Test
    public void regularListAndCard() throws Exception {
        openMarksList("2140101", "campus123");
        Spinner regular = main.findViewById(R.id.regularSpinner);
        // The expected labels keep their trailing space.
        assertEquals(List.of("Sem1 (November 2021) ", "Sem2 (April 2022) "), rows(main, R.id.regularSpinner));
        // Selecting index 1 and then index 0 proves that each selection rewrites examId; checking
        // index 0 alone could pass on a value left from the start.
        regular.setSelection(1);
        assertTrue(AppHarness.waitUntil(() -> "R2204".equals(prefs("MyPrefsRegular").getString("examId", ""))));
        regular.setSelection(0);
        assertTrue(AppHarness.waitUntil(() -> "R2111".equals(prefs("MyPrefsRegular").getString("examId", ""))));
        // batch is stored in the same prefs as examId once the first exam is selected.
        assertEquals("2021", prefs("MyPrefsRegular").getString("batch", ""));
        RegularMarksCardActivity card = submitForCard(RegularMarksCardActivity.class);
        // The card shows 322 out of 400 as its heading pair, Distinction with the headerbghd
        // background, 80.5% and GP 9.00.
        assertEquals("322", text(card, R.id.semesterHeading));
        assertEquals("400", text(card, R.id.semesterHeadingSub));
        assertEquals("Distinction", text(card, R.id.headerClass));
        assertTrue(hasBackground(card, R.drawable.headerbghd));
        assertEquals("80.5%", text(card, R.id.percentage));
        assertEquals("GP: 9.00", text(card, R.id.overallGP));
        // listView1 keeps a type label after each code, while listView2 holds the bare codes in
        // the same order.
        assertEquals(List.of("CS101 (T&P)", "MA102 (T)", "EN103 (T)", "CS104 (P)"), rows(card, R.id.listView1));
        assertEquals(List.of("CS101", "MA102", "EN103", "CS104"), rows(card, R.id.listView2));
        // The home button finishes the card, returning to the list.
        shadowOf(card).clickMenuItem(android.R.id.home);
        assertTrue(card.isFinishing());
    }

    @Test
    public void supplementaryListAndCard() throws Exception {
        openMarksList("2140102", "orbit456");
        Spinner supplementary = main.findViewById(R.id.supplementarySpinner);
        assertEquals(List.of("Sem1 (July 2022) "), rows(main, R.id.supplementarySpinner));
        // The supplementary spinner starts GONE; clicking its radio shows it and hides the regular
        // spinner, so only one list is offered at a time.
        assertEquals(View.GONE, supplementary.getVisibility());
        main.findViewById(R.id.supplementaryRadio).performClick();
        assertEquals(View.VISIBLE, supplementary.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.regularSpinner).getVisibility());
        // Checking the radio alone stores the id of the only supplementary exam, with no spinner
        // selection.
        assertTrue(AppHarness.waitUntil(() -> "S2207".equals(prefs("MyPrefsSupplementary").getString("examId", ""))));
        SupplementaryMarkscardActivity card = submitForCard(SupplementaryMarkscardActivity.class);
        assertEquals("56", text(card, R.id.semesterHeading));
        assertEquals("Second Class", text(card, R.id.headerClass));
        // Second Class selects headerbg2, as Distinction selects headerbghd, First Class headerbg1
        // and Fail headerbgf.
        assertTrue(hasBackground(card, R.drawable.headerbg2));
        assertEquals("56.0%", text(card, R.id.percentage));
        assertEquals(List.of("MA102 (T)"), rows(card, R.id.listView1));
        shadowOf(card).clickMenuItem(android.R.id.home);
        assertTrue(card.isFinishing());
    }

    /** Student 2240301 has no supplementary exams: that radio is disabled, the regular one not. */
    @Test
    public void emptyListDisablesItsRadio() throws Exception {
        openMarksList("2240301", "delta789");
        assertEquals(List.of("Sem1 (November 2022) "), rows(main, R.id.regularSpinner));
        assertTrue(main.findViewById(R.id.regularRadio).isEnabled());
        assertFalse(main.findViewById(R.id.supplementaryRadio).isEnabled());
    }

    /** Offline, neither list is offered, so Submit only says that there is nothing to show. */
    @Test
    public void offlineListOffersNoChoice() throws Exception {
        login("2140101", "campus123");
        // Going offline after login keeps the session but stops row 5 fetching its lists, so the
        // dialog appears and neither radio is checked.
        AppHarness.goOffline();
        main.drawerList.performItemClick(null, 5, 5);
        AppHarness.settle(200);
        assertEquals("No Internet Connection", dialogTitle());
        assertFalse(((RadioButton) main.findViewById(R.id.regularRadio)).isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.regularSpinner).getVisibility());
        main.findViewById(R.id.submitButton).performClick();
        // With no radio checked, Submit starts no card and only shows this toast.
        assertEquals("No Result available", ShadowToast.getTextOfLatestToast());
    }

    /** The card's display step on replies the stand-in never sends: a two-digit and a long
     *  percentage, class backgrounds, a subject in two rows, and a reply that is no JSON. */
    @Test
    public void cardRules() throws Exception {
        RegularMarksCardActivity card = showCard(RegularMarksCardActivity.class, null);
        // The fragment at index 0 is cast to RegularMarksFragment; setting its jsonResponse
        // directly lets MarksFetchTask parse a chosen reply without the network.
        RegularMarksFragment fragment = (RegularMarksFragment) card.getSupportFragmentManager().getFragments().get(0);
        RelativeLayout progress = card.findViewById(R.id.progress_layout);
        fragment.jsonResponse = "{\"Percentage\":\"85\",\"Result Class\":\"First Class\",\"Semester Theory Subjects Details\":["
                + "{\"Subject Code\":\"PH1\",\"Type\":\"Theory\"},{\"Subject Code\":\"PH1\",\"Type\":\"Practical\"},"
                + "{\"Subject Code\":\"PH2\",\"Type\":\"Other\"}]}";
        // run is called directly on the test thread, and the assertions follow with no wait.
        new MarksFetchTask(fragment, card, progress, 1).run();
        // A whole number such as "85" is shown with one decimal, as 85.0%.
        assertEquals("85.0%", text(card, R.id.percentage));
        assertTrue(hasBackground(card, R.drawable.headerbg1));
        // PH1 takes one row per type in listView1 but appears once in listView2; type Other gets
        // no suffix.
        assertEquals(List.of("PH1 (T)", "PH1 (P)", "PH2"), rows(card, R.id.listView1));
        assertEquals(List.of("PH1", "PH2"), rows(card, R.id.listView2));

        fragment.jsonResponse = "{\"Percentage\":\"38.6666\",\"Result Class\":\"Fail\",\"Semester Theory Subjects Details\":[]}";
        new MarksFetchTask(fragment, card, progress, 1).run();
        // 38.6666 is shown as 38.6%, so the value is cut after one decimal rather than rounded to
        // 38.7.
        assertEquals("38.6%", text(card, R.id.percentage));
        assertTrue(hasBackground(card, R.drawable.headerbgf));

        // A reply that is not JSON brings up the Invalid Reply dialog instead of filling the card.
        fragment.jsonResponse = "Service Unavailable";
        new MarksFetchTask(fragment, card, progress, 1).run();
        assertEquals("Invalid Reply", dialogTitle());
    }

    /** An expired token: the list restarts MainActivity with a toast, the card shows News. */
    @Test
    public void expiredSession() throws Exception {
        login("2140101", "campus123");
        AppHarness.portal.expireTokens();
        main.drawerList.performItemClick(null, 5, 5);
        // After expireTokens, opening row 5 starts MainActivity again and shows the SESSION
        // EXPIRED toast.
        assertEquals(MainActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals("SESSION EXPIRED", ShadowToast.getTextOfLatestToast());

        // A card built afterwards, without an intent, shows NewsFragment in its container instead
        // of marks.
        RegularMarksCardActivity card = showCard(RegularMarksCardActivity.class, null);
        assertTrue(AppHarness.waitUntil(() ->
                card.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsFragment));
    }

    /** A rejected session key ends the session: prefs cleared, the alert, then MainActivity or Login. */
    @Test
    public void invalidSession() throws Exception {
        login("2140101", "campus123");
        AppHarness.portal.dropSessions();
        RegularMarksCardActivity card = showCard(RegularMarksCardActivity.class, null);
        // With the sessions dropped, building the card clears userStudentId at once, before the
        // dialog is answered.
        assertFalse(prefs("MyPrefs").contains("userStudentId"));
        assertEquals("Invalid SessionMarkcard", dialogTitle());
        // The positive button of the Invalid SessionMarkcard dialog starts MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), started(card).getComponent().getClassName());

        // Logs in again on a new MainActivity to check the list path apart from the card path;
        // here LoginFragment is shown rather than a restart.
        login("2140101", "campus123");
        AppHarness.portal.dropSessions();
        main.drawerList.performItemClick(null, 5, 5);
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof LoginFragment));
        assertFalse(prefs("MyPrefs").contains("userStudentId"));
        assertEquals("Invalid Session", dialogTitle());
    }
}
