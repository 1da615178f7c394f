/*
 * Covers Settings on drawer row 8 and the NotificationWorker it schedules through WorkManager
 * under the unique name "notification_work". Each test starts the app and waits for guest news
 * first. A test then toggles preferences in NotificationPrefsFragment, or drives the scheduled
 * periodic work with the WorkManager test driver, or runs the worker directly with
 * TestWorkerBuilder. Results are read from several places: notifications posted to the shadowed
 * NotificationManager, the "Notification" prefs holding the last news and category ids, the
 * categories in CategoryStore, and the requests the harness portal logged.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceCategory;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;
import app.absence.NewsFragment;
import app.absence.NotificationPrefsFragment;
import db.CategoryStore;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import models.NewsCategory;
import org.json.JSONObject;
import org.junit.Before;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 12 and 13: Settings (drawer row 8) and the background notifications it switches on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNotificationsTest {
    private static final Path DATA = Paths.get("stubs/portal/portal-data.json");
    private Application app;
    private MainActivity main;

    @Before
    public void startWithNews() throws Exception {
        main = AppHarness.startApp();
        app = RuntimeEnvironment.getApplication();
        // Waits for guest news so the first fetch has already stored its ids and categories before
        // a test changes them.
        assertTrue(AppHarness.waitUntil(() -> NewsFragment.newsItems != null && !NewsFragment.newsItems.isEmpty()));
    }

    private NotificationPrefsFragment openSettings() throws InterruptedException {
        // A null view with position and id 8 acts like a tap on the Settings row.
        main.drawerList.performItemClick(null, 8, 8);
        assertTrue(AppHarness.waitUntil(() -> shownSettings() != null));
        return shownSettings();
    }

    private NotificationPrefsFragment shownSettings() {
        Object shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Null while another fragment is shown, so waitUntil can poll it.
        return shown instanceof NotificationPrefsFragment ? (NotificationPrefsFragment) shown : null;
    }

    private static boolean showsCategory(String name) {
        return NewsFragment.newsItems.stream().anyMatch(item -> name.equals(item.categoryName));
    }

    private List<WorkInfo> work() throws Exception {
        // get() blocks on the future; the name must match the unique work the switch enqueues.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("notification_work").get();
    }

    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Every posted notification must carry the same title; only the texts are collected
            // for comparison.
            assertEquals("Campus Connect", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void categoryBoxesFilterNewsAndSwitchSchedulesTheWorker() throws Exception {
        assertTrue(showsCategory("Academics"));
        NotificationPrefsFragment settings = openSettings();
        PreferenceCategory boxes = settings.findPreference("pref_categories");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < boxes.getPreferenceCount(); i++) {
            titles.add(String.valueOf(boxes.getPreference(i).getTitle()));
        }
        // The boxes follow the stored category order, and a box's key is the category id, so "2"
        // is Academics.
        assertEquals(List.of("Campus", "Academics", "Sports", "Placements"), titles);
        // Unchecking Academics hides its items on the next News fetch, checked at the end of the
        // test.
        settings.findPreference("2").performClick();

        // The first click enqueues periodic work every 15 minutes that needs a connected network;
        // the second click cancels it.
        settings.findPreference("pref_NotificationEnabled").performClick();
        assertTrue(AppHarness.waitUntil(() -> {
            try {
                return work().size() == 1 && work().get(0).getState() == WorkInfo.State.ENQUEUED;
            } catch (Exception e) {
                // Wraps get()'s checked exceptions in an AssertionError, so a failed query ends
                // the test instead of reading as not ready.
                throw new AssertionError(e);
            }
        }));
        WorkInfo scheduled = work().get(0);
        assertEquals(TimeUnit.MINUTES.toMillis(15), scheduled.getPeriodicityInfo().getRepeatIntervalMillis());
        assertEquals(NetworkType.CONNECTED, scheduled.getConstraints().getRequiredNetworkType());
        settings.findPreference("pref_NotificationEnabled").performClick();
        assertTrue(AppHarness.waitUntil(() -> {
            try {
                return work().get(0).getState() == WorkInfo.State.CANCELLED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));

        // Row 1 is News, and opening it fetches with the new category choice.
        main.drawerList.performItemClick(null, 1, 1);
        assertTrue(AppHarness.waitUntil(() -> !NewsFragment.newsItems.isEmpty() && !showsCategory("Academics")));
        assertTrue(showsCategory("Campus"));
    }

    @Test
    public void scheduledWorkerPostsWhatChangedSinceTheStoredIds() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA), "UTF-8"));
        // Marks category index 1, Academics, as removed and adds category 8 with news 334, so the
        // worker has exactly three changes to report.
        data.getJSONArray("categories").getJSONObject(1).put("removedAt", 7);
        data.getJSONArray("categories").put(new JSONObject().put("id", 8).put("name", "Alumni").put("color", "#795548"));
        data.getJSONArray("news").put(new JSONObject().put("id", 334).put("category", 8).put("title", "Alumni meet")
                .put("description", "Meet old friends").put("dateFrom", "2025-03-01").put("dateTo", "2025-03-01"));
        File changed = File.createTempFile("portal", ".json");
        Files.write(changed.toPath(), data.toString().getBytes("UTF-8"));
        // The changed copy is loaded here, and the finally block reloads DATA and deletes the
        // file.
        AppHarness.portal.load(changed.toPath());
        try {
            openSettings().findPreference("pref_NotificationEnabled").performClick();
            assertTrue(AppHarness.waitUntil(() -> {
                try {
                    return work().size() == 1;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }));
            UUID periodic = work().get(0).getId();
            // Together these let the periodic work run now, instead of after its period and once a
            // network is present.
            WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(periodic);
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(periodic);
            assertTrue(AppHarness.waitUntil(() -> notificationTexts().size() == 3));
            // Compared as a set, since only the texts are asserted and not their order.
            assertEquals(Set.of("\"Alumni\" Category has been added", "\"Academics\" Category has been removed",
                    "Alumni meet"), new HashSet<>(notificationTexts()));
            SharedPreferences ids = app.getSharedPreferences("Notification", Context.MODE_PRIVATE);
            // The stored ids advance to the new maxima, 334 and 8.
            assertEquals("334", ids.getString("newsId", ""));
            assertEquals("8", ids.getString("categoryId", ""));
            List<String> stored = new ArrayList<>();
            for (NewsCategory c : CategoryStore.getInstance(app).getAllCategories()) {
                stored.add(c.name);
            }
            // Academics is removed from the store and Alumni is appended after the remaining
            // categories.
            assertEquals(List.of("Campus", "Sports", "Placements", "Alumni"), stored);
            List<WorkInfo> next = WorkManager.getInstance(app).getWorkInfosByTag("notification_work").get();
            // Besides the periodic work, another request with a 30 second initial delay is
            // enqueued under the same tag.
            assertTrue(next.stream().anyMatch(w -> w.getState() == WorkInfo.State.ENQUEUED
                    && !w.getId().equals(periodic) && w.getInitialDelayMillis() == 30_000));
        } finally {
            AppHarness.portal.load(DATA);
            changed.delete();
        }
    }

    private ListenableWorker.Result runWorker() {
        // doWork runs on the calling thread and returns the Result for direct comparison.
        return TestWorkerBuilder.from(app, NotificationWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
    }

    @Test
    public void workerDoesNothingWhenOffAndFailsWithoutNetworkOrPortal() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences ids = app.getSharedPreferences("Notification", Context.MODE_PRIVATE);
        // With both ids at 0, any portal data would count as new, so silence in the first run can
        // only come from the switch being off.
        ids.edit().putString("categoryId", "0").putString("newsId", "0").commit();
        long asked = polls();
        assertEquals(ListenableWorker.Result.success(), runWorker());
        // With pref_NotificationEnabled_state unset, the worker succeeds without polling
        // Notification.do.
        assertEquals(asked, polls());
        assertEquals(List.of(), notificationTexts());

        // Turns the state on directly, without the settings screen, so the worker polls.
        prefs.edit().putBoolean("pref_NotificationEnabled_state", true).commit();
        String base = System.getProperty("portal.url");
        System.setProperty("portal.url", "http://127.0.0.1:" + closedPort());
        try {
            // A refused connection fails the worker and leaves newsId at its seeded 0.
            assertEquals(ListenableWorker.Result.failure(), runWorker());
        } finally {
            System.setProperty("portal.url", base);
        }
        assertEquals("0", ids.getString("newsId", ""));

        AppHarness.goOffline();
        // Offline, the worker fails and posts nothing.
        assertEquals(ListenableWorker.Result.failure(), runWorker());
        assertEquals(List.of(), notificationTexts());
    }

    private static long polls() {
        // Counts the logged requests that contain Notification.do.
        return AppHarness.portal.requests().stream().filter(r -> r.contains("Notification.do")).count();
    }

    private static int closedPort() throws Exception {
        // Port 0 picks a free port, which is closed on return so nothing listens on it.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
