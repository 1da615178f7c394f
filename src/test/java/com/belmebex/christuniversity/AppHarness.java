package com.belmebex.christuniversity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import app.absence.NewsFragment;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import portal.PortalHosts;
import portal.PortalServer;

/**
 * Joins the app to its host under Robolectric as a device would: the portal stand-in behind the
 * portal's hosts, WorkManager initialised (library manifests are not merged here) and the signing
 * certificate of the installed app.
 */
final class AppHarness {
    static PortalServer portal;

    private AppHarness() {
    }

    static void install() throws Exception {
        // The portal is started once per JVM and shared by every test. Port 0 takes any free port.
        if (portal == null) {
            portal = PortalServer.start(0, Paths.get("stubs/portal/portal-data.json"));
            // The app's requests go to this URL. Tests swap it to simulate an offline server.
            System.setProperty("portal.url", portal.baseUrl());
            PortalHosts.install();
        }
        // Robolectric creates a new application per test, so WorkManager is set up again each
        // time. The synchronous executor runs work at once.
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Gives the installed package a fixed signing certificate, so code reading the app's
        // signatures finds one.
        info.signatures = new Signature[] {new Signature("3082016a30820113a0030201020204")};
    }

    /**
     * Starts the app as its launcher does: the splash screen, then MainActivity built from the
     * intent the splash hands over, settled briefly.
     */
    static MainActivity startApp() throws Exception {
        install();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash screen starts MainActivity itself; wait until it has asked.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Built from the splash screen's intent so its extras reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(300);
        return main;
    }

    /** Opens the Login screen (drawer row 7) and submits regno and password from it. */
    static void logIn(MainActivity main, String regno, String password) throws InterruptedException {
        // Row 7 of the drawer is Login.
        main.selectItem(7);
        settle(300);
        submitLogin(main, regno, password);
        // The student's news fetch renews the session token: wait until it is done.
        waitUntil(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            return shown instanceof NewsFragment && ((NewsFragment) shown).progressBar != null
                    && ((NewsFragment) shown).progressBar.getVisibility() != View.VISIBLE;
        });
    }

    /** Fills the shown Login screen's fields and taps Submit. */
    static void submitLogin(MainActivity main, String regno, String password) {
        ((EditText) main.findViewById(R.id.regno)).setText(regno);
        EditText field = main.findViewById(R.id.password);
        field.setText(password);
        // The user typed into it: Robolectric's activity reports its focus only when told.
        shadowOf(main).setCurrentFocus(field);
        main.findViewById(R.id.btn_submit).performClick();
    }

    /** Runs the main looper for the given time, so that fetches and posted steps finish. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // idle runs posted main-thread work; the sleep lets background fetches progress meanwhile.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs what arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        // Returns false after ten seconds instead of throwing; callers assert the result.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Reports every network as disconnected; returns what they were, to restore them. */
    static NetworkInfo[] goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = connectivity.getAllNetworkInfo();
        // Each network is replaced by a disconnected one of the same type. The returned array
        // keeps the originals.
        for (NetworkInfo info : networks) {
            shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        return networks;
    }
}
