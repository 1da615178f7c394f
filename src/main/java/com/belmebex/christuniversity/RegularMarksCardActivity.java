/*
 * Shows RegularMarksFragment inside the shared toolbar layout, and the toolbar's up arrow acts as
 * the back button.
 */
package com.belmebex.christuniversity;

import app.absence.RegularMarksFragment;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import java.util.Objects;

public class RegularMarksCardActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.toolbar_activity);
        // replace puts the fragment into R.id.container and removes any fragment already there.
        // commit schedules the change instead of running it at once.
        RegularMarksFragment fragment = new RegularMarksFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
        // The toolbar is installed as the action bar before it is read, so requireNonNull passes.
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled as back, so the user returns to whichever screen opened this one.
        // Returning true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
