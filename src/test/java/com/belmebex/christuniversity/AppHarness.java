package com.belmebex.christuniversity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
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
        if (portal == null) {
            portal = PortalServer.start(0, Paths.get("stubs/portal/portal-data.json"));
            System.setProperty("portal.url", portal.baseUrl());
            PortalHosts.install();
        }
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("3082016a30820113a0030201020204")};
    }

    /** Runs the main looper for the given time, so that fetches and posted steps finish. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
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
}
