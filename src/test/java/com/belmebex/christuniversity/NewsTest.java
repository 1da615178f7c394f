/*
 * Tests the News list for guests and students, the toolbar attendance badge, the details pager,
 * the enlarged image, the read status stored in CategoryStore and the update prompt. Portal data
 * is loaded from a JSON file before each test. start builds MainActivity through a controller kept
 * in a field, so tests can pause, resume or recreate it. awaitFetch waits for the NewsFragment
 * progress bar to turn INVISIBLE as the sign that a fetch is done. The static
 * NewsFragment.newsItems is read directly. Prefs "Notification" hold the highest ids seen, and
 * "MyPrefs" holds the session and attendance percent.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;
import app.absence.LoginFragment;
import app.absence.NewsFragment;
import app.absence.NewsImageFragment;
import com.belmebex.custom.TouchImageView;
import db.CategoryStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Collectors;
import models.NewsCategory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** News (guest and student), the attendance badge, the details pager and the enlarged image. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * A relative path, resolved against the test run's working directory; setUp reloads it each
     * time, so a test that loads a changed copy affects only itself.
     */
    private static final Path DATA = Paths.get("stubs/portal/portal-data.json");
    /**
     * Opaque gray in ARGB, the title colour the list gives an item that has been opened.
     */
    private static final int GRAY = 0xFF888888;
    /**
     * Kept so studentNewsAndBadge can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHarness.install();
        AppHarness.portal.load(DATA);
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        awaitFetch();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private NewsFragment news() {
        return (NewsFragment) shown();
    }

    private void awaitFetch() throws Exception {
        // news() casts whatever is shown, so this expects NewsFragment to be in the container.
        assertTrue(AppHarness.waitUntil(() -> news().progressBar.getVisibility() == View.INVISIBLE));
    }

    private void reopenNews() throws Exception {
        // Row 1 is News; selecting it again starts a new fetch, which awaitFetch then waits out.
        main.selectItem(1);
        AppHarness.settle(100);
        awaitFetch();
    }

    private void login(String regno, String password) throws Exception {
        AppHarness.logIn(main, regno, password);
        // Also waits for "percent", as in LoginTest, so the student News has the attendance value
        // stored.
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof NewsFragment && prefs("MyPrefs").contains("percent")));
        awaitFetch();
    }

    private SharedPreferences prefs(String name) {
        return main.getSharedPreferences(name, 0);
    }

    private View card(int position) {
        return ((ListView) main.findViewById(android.R.id.list)).getChildAt(position);
    }

    private int titleColour(int position) {
        return ((TextView) card(position).findViewById(R.id.title)).getCurrentTextColor();
    }

    private int status(int newsId) {
        // newsId is an int, so only digits reach the concatenated SQL; try-with-resources closes
        // the cursor.
        try (Cursor c = CategoryStore.getInstance(main).getReadableDatabase()
                .rawQuery("select status from newsstatus where id = " + newsId, null)) {
            // Gives the status only when exactly one row matches and -1 otherwise, so a missing id
            // and a duplicated one both read as -1.
            return c.moveToFirst() && c.getCount() == 1 ? c.getInt(0) : -1;
        }
    }

    /** The portal's 16:9 picture, not a placeholder. */
    private static boolean showsPicture(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        // Cross-multiplying checks 16:9 without division: a 1600x900 picture gives 1600*9 = 14400
        // = 900*16; a null drawable or a placeholder of another shape fails.
        return d != null && d.getIntrinsicWidth() * 9 == d.getIntrinsicHeight() * 16;
    }

    /** The picture decoded with its colours, not as an alpha mask. */
    private static boolean inColour(View view) {
        // Assumes the view holds a BitmapDrawable; ALPHA_8 keeps only alpha, so any other config
        // means the colours were decoded.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getConfig() != Bitmap.Config.ALPHA_8;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        // Reads android.R.id.message from the latest dialog's decor view, whatever kind of dialog
        // it is.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void guestNewsList() throws Exception {
        start();
        assertEquals(7, NewsFragment.newsItems.size());
        View card = card(0);
        assertEquals("New cafeteria opens", text(card, R.id.title));
        assertTrue(text(card, R.id.detail).startsWith("The new cafeteria"));
        // On a fresh guest list nothing has been opened, so card 0's title is not gray.
        assertTrue(titleColour(0) != GRAY);
        assertTrue(AppHarness.waitUntil(() -> showsPicture(card.findViewById(R.id.thumbnail))));
        ListView list = main.findViewById(android.R.id.list);
        int noImage = 0;
        // Searches by title rather than assuming a position; if the title is missing, get throws
        // and the test fails.
        while (!NewsFragment.newsItems.get(noImage).title.equals("Campus recruitment drive")) {
            noImage++;
        }
        // getView with a null convertView builds the row even when it is off screen, so its
        // placeholder can be checked.
        ImageView empty = list.getAdapter().getView(noImage, null, list).findViewById(R.id.thumbnail);
        assertEquals(R.drawable.cu, shadowOf(empty.getDrawable()).getCreatedFromResId());
        assertEquals(4, CategoryStore.getInstance(main).getAllCategories().size());
        // The guest fetch stores the highest news and category ids seen as strings, here 333 and
        // 6.
        assertEquals("333", prefs("Notification").getString("newsId", null));
        assertEquals("6", prefs("Notification").getString("categoryId", null));
    }

    @Test
    public void studentNewsAndBadge() throws Exception {
        start();
        login("2140101", "campus123");
        // Requests are logged as method and path; the student fetch calls
        // NewsAndEventsEnhanced.do.
        assertTrue(AppHarness.portal.requests().contains("GET /StudentCU/NewsAndEventsEnhanced.do"));
        // Fetches again now that percent is stored, so the toolbar gets its badge.
        reopenNews();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Att. 88.51%", text(toolbar, R.id.attendanceCount));
        toolbar.findViewById(R.id.attendanceCount).performClick();
        assertEquals("Aggregate Attendance is 88.51%", ShadowToast.getTextOfLatestToast());
        // The colour bands: below 75, below 85, else. Pausing removes the badge, resuming adds it.
        for (String band : new String[] {"74.99 low", "75 mid", "84.9 mid", "85 high"}) {
            // commit writes synchronously, so the resume right after reads the new value; each
            // entry splits into the percent and the drawable suffix, e.g. "74.99 low" expects
            // attendance_badge_low and "75 mid" expects attendance_badge_mid.
            prefs("MyPrefs").edit().putString("percent", band.split(" ")[0]).commit();
            controller.pause().resume();
            View shown = toolbar.findViewWithTag("custom_notif_count");
            // findViewWithTag returns the first match, so a badge left from the previous round
            // would not be the last child and this check would fail.
            assertEquals(toolbar.getChildCount() - 1, toolbar.indexOfChild(shown));
            // Resolves the drawable by name at run time, giving 0 when none exists, which
            // getDrawable would reject.
            int res = main.getResources().getIdentifier("attendance_badge_" + band.split(" ")[1], "drawable", main.getPackageName());
            assertEquals(band, main.getDrawable(res).getConstantState(),
                    shown.findViewById(R.id.attendanceCount).getBackground().getConstantState());
        }
    }

    @Test
    public void detailsPagerAndEnlargedImage() throws Exception {
        Path linked = Files.createTempFile("news", ".json");
        // A temporary copy that appends a URL to one description, so link detection can be
        // checked.
        Files.writeString(linked, Files.readString(DATA).replace("until 10 pm", "until 10 pm (https://library.example/hours)"));
        AppHarness.portal.load(linked);
        start();
        card(1).performClick();
        // Opening card 1 writes status 1 for its id in newsstatus.
        assertEquals(1, status(NewsFragment.newsItems.get(1).id));
        // The click's startActivity is only recorded, so the details activity is built from that
        // Intent.
        ActivityController<NewsDetailsActivity> detailsController = Robolectric.buildActivity(NewsDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        NewsDetailsActivity details = detailsController.get();
        // Idling the main looper for a second lets ViewPager2 move to the tapped position and
        // create its pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((ViewPager2) details.findViewById(R.id.viewPager)).getCurrentItem());
        // FragmentStateAdapter tags each page "f" plus its item id, so position 1 with default ids
        // is "f1".
        NewsImageFragment page = (NewsImageFragment) details.getSupportFragmentManager().findFragmentByTag("f1");
        assertTrue(page.descriptionView.getText().toString().startsWith("The central library stays open"));
        // The URL inside the description is linked as a URLSpan.
        assertEquals("https://library.example/hours", page.descriptionView.getUrls()[0].getURL());
        assertTrue(AppHarness.waitUntil(() -> showsPicture(page.imageView)));
        // Both the page and the list thumbnail must hold the picture in colour.
        assertTrue(inColour(page.imageView) && inColour(card(1).findViewById(R.id.thumbnail)));

        page.imageView.performClick();
        Intent enlarge = shadowOf(details).getNextStartedActivity();
        // Recreated by the system, the page shows the same item.
        detailsController.recreate();
        // After recreate the controller holds a new activity, and the page is found again under
        // the same tag.
        NewsImageFragment restored = (NewsImageFragment) detailsController.get().getSupportFragmentManager().findFragmentByTag("f1");
        assertTrue(restored.descriptionView.getText().toString().startsWith("The central library stays open"));
        // Built from the Intent recorded when the picture was tapped, before the recreate.
        TouchImageView image = Robolectric.buildActivity(NewsImageEnlargedActivity.class, enlarge)
                .setup().get().findViewById(R.id.imageView);
        assertTrue(AppHarness.waitUntil(() -> showsPicture(image)));
        assertTrue(inColour(image));
        // A long press is handled, returning true, and shows the item's title as a toast.
        assertTrue(image.performLongClick());
        assertEquals("Library hours extended", ShadowToast.getTextOfLatestToast());

        // Back on News, a new fetch shows the opened card with the gray title of a read item.
        reopenNews();
        assertEquals(GRAY, titleColour(1));
        // The read card's view, reused for an unread item while scrolling, loses the gray.
        ListView list = main.findViewById(android.R.id.list);
        // getView(1) builds the read card, which is then passed as convertView for position 0; the
        // title colour must be set on every bind, because a reused view keeps the colour of its
        // previous item.
        View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals(titleColour(0), ((TextView) reused.findViewById(R.id.title)).getCurrentTextColor());
    }

    /** parseNews: the top story first, only the selected categories, the ids stored once. */
    @Test
    public void parseNewsRules() throws Exception {
        start();
        // Opening card 0 stores a read status before parseNews runs; status(331) below expects it
        // still to be 1.
        card(0).performClick();
        CategoryStore store = CategoryStore.getInstance(main);
        // With category 2 off, its Exams item, NewsId 40, is left out of the list and out of
        // newsstatus.
        store.setEnabled(2, false);
        news().parseNews("{TopNewsId:41,MaxNewsId:41,MaxCategoryId:9,NewsAndEventsCategory:["
                + "{CategoryId:'2',CategoryName:'Academics'},{CategoryId:'4',CategoryName:'Sports'}],"
                + "'News And Events':{'2':[{NewsId:40,eventTitle:'Exams'}],"
                + "'4':[{NewsId:331,eventTitle:'Cafeteria'},{NewsId:41,eventTitle:'Final'}]}}");
        // TopNewsId 41 puts Final first even though it follows Cafeteria in its category.
        assertEquals("Final Cafeteria", NewsFragment.newsItems.stream().map(n -> n.title).collect(Collectors.joining(" ")));
        // Four categories are stored and one is now disabled, leaving 3 selected.
        assertEquals(3, store.getSelectedCategories().size());
        // The reply's MaxNewsId of 41 is below the stored 333, so newsId stays 333.
        assertEquals("333", prefs("Notification").getString("newsId", null));
        // The opened item keeps 1, the shown item 41 is stored once as 0, and the excluded 40 has
        // no row, giving -1.
        assertEquals(1, status(331));
        assertEquals(0, status(41));
        assertEquals(-1, status(40));
        news().parseNews("<html>Service unavailable</html>");
        // A reply that is not JSON empties the list and shows the invalid-data dialog.
        assertTrue(NewsFragment.newsItems.isEmpty() && dialogMessage().startsWith("We might be receiving invalid"));
    }

    @Test
    public void updateAvailableDialog() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A lower installed versionName makes start show an update dialog instead of loading news.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && NewsFragment.newsItems.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click, so the finish and the store Intent are
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyListsAndOffline() throws Exception {
        start();
        CategoryStore store = CategoryStore.getInstance(main);
        // All stored categories are disabled and an enabled category 99 with no news is added;
        // this empty list gets a different toast from having nothing selected.
        for (NewsCategory category : store.getAllCategories()) {
            store.setEnabled(category.id, false);
        }
        NewsCategory none = new NewsCategory();
        none.id = 99;
        none.status = 1;
        store.addCategory(none);
        reopenNews();
        assertTrue(NewsFragment.newsItems.isEmpty());
        assertEquals("No news available for selected categories", ShadowToast.getTextOfLatestToast());

        // With 99 also off, no category is selected at all.
        store.setEnabled(99, false);
        reopenNews();
        assertEquals("Please select categories in settings, to recieve News", ShadowToast.getTextOfLatestToast());
        System.setProperty("portal.url", "http://127.0.0.1:1");
        try {
            reopenNews();
        } finally {
            // Restored in finally so later fetches in this test reach the portal again.
            System.setProperty("portal.url", AppHarness.portal.baseUrl());
        }
        // Exactly one dialog is showing, so the offline dialog is not stacked on top of another.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertEquals("Our servers seem to be offline. Please try again later.", dialogMessage());
    }

    /** A request that cannot even be made is reported on the main thread, for guest and student. */
    @Test
    public void unmadeRequestShowsServerOffline() throws Exception {
        // An unknown scheme fails while the request is being made, before any connection; this is
        // checked for the guest fetch and, after login, for the student fetch.
        System.setProperty("portal.url", "no-such-scheme://portal");
        try {
            start();
            assertEquals("Our servers seem to be offline. Please try again later.", dialogMessage());
            // Restored before login, because logging in must reach the portal.
            System.setProperty("portal.url", AppHarness.portal.baseUrl());
            login("2140101", "campus123");
            System.setProperty("portal.url", "no-such-scheme://portal");
            reopenNews();
        } finally {
            System.setProperty("portal.url", AppHarness.portal.baseUrl());
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Our servers seem to be offline. Please try again later.", dialogMessage());
    }

    @Test
    public void invalidSessionShowsLogin() throws Exception {
        start();
        login("2140102", "orbit456");
        // Once sessions are dropped, selecting News again shows LoginFragment, clears
        // userStudentId and shows the invalid-session message.
        AppHarness.portal.dropSessions();
        main.selectItem(1);
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof LoginFragment));
        assertFalse(prefs("MyPrefs").contains("userStudentId"));
        assertEquals("Invalid Session unable to continue, Please login again.", dialogMessage());
    }
}
