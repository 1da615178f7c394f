package app.absence;

import android.app.Activity;
import android.content.Intent;

import com.belmebex.christuniversity.MainActivity;

/**
 * Keeps the splash screen up for a moment, then opens MainActivity and closes the splash.
 */
public final class SplashDelayThread extends Thread {
    public static final long SPLASH_MILLIS = 2000L;

    public final Activity splash;

    public SplashDelayThread(Activity splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(SPLASH_MILLIS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and MainActivity still opens, only sooner.
            Thread.currentThread().interrupt();
        }
        // Starting the activity and finishing the splash happen on the UI thread, not on this one.
        splash.runOnUiThread(() -> {
            splash.startActivity(new Intent(splash, MainActivity.class));
            splash.finish();
        });
    }
}
