/*
 * Shows SupplementaryMarksFragment inside the shared toolbar layout, and the toolbar's up arrow
 * acts as the back button.
 */
package com.belmebex.christuniversity;

import app.absence.SupplementaryMarksFragment;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import java.util.Objects;

public class SupplementaryMarkscardActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.toolbar_activity);
        // The toolbar becomes the action bar first, so requireNonNull passes and the up arrow is
        // shown.
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        SupplementaryMarksFragment supplementaryMarksFragment = new SupplementaryMarksFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment replaces whatever occupies R.id.container. commit runs the transaction
        // later on the main thread.
        fragmentTransaction.replace(R.id.container, supplementaryMarksFragment);
        fragmentTransaction.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up behaves like back: the previous screen is shown, and returning true stops any further
        // handling of the item.
        if (menuItem.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
