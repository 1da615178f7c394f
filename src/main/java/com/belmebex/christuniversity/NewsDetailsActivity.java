/*
 * Shows news images in a swipeable ViewPager2 whose pages come from NewsPagerAdapter, opening on
 * the page given by the "position" extra. The toolbar's Up arrow acts as Back.
 */
package com.belmebex.christuniversity;


import ui.NewsPagerAdapter;


import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.Objects;

// Activity for image preview on clicking the news event
public class NewsDetailsActivity  extends AppCompatActivity {
    /**
     * Static, so each launch overwrites the value for the whole process.
     */
    public static int currentPosition;
    public NewsPagerAdapter pagerAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("News Details Image");

        Intent intent = getIntent();
        // A missing extra defaults to 1, the second page, not to the first.
        currentPosition = intent.getIntExtra("position", 1);

        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), getLifecycle());
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter, because a pager has no pages to move to until it has an
        // adapter.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
