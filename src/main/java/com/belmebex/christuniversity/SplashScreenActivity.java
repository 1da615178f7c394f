/*
 * Shows the splash layout and keeps the app's first signing certificate in a static field. For two
 * app_name values it swaps in a variant logo, then starts SplashDelayThread with this activity.
 */
package com.belmebex.christuniversity;

import app.absence.SplashDelayThread;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Set in onCreate, and stays null if the package lookup fails.
     */
    public static String signature;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash_screen);
        try {
            signature = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The logo depends on the app_name string resource, compared without regard to case. When
        // neither name matches, the layout's own logo is kept.
        String appName = getResources().getString(R.string.app_name);
        // getIdentifier finds the drawable by name at run time. An unknown name gives 0, and
        // getDrawable then throws Resources.NotFoundException.
        if (appName.equalsIgnoreCase("cim_lavasa")) {
            ((ImageView) findViewById(R.id.cimLogo)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("@drawable/lavasa_spash_logo", null, getPackageName())));
        }
        if (appName.equalsIgnoreCase("cim_ghaziabad")) {
            ((ImageView) findViewById(R.id.cimLogo)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("@drawable/ghaziabad_splash_logo_new", null, getPackageName())));
        }
        // Started last, after the layout and logo are in place.
        new SplashDelayThread(this).start();
    }
}
