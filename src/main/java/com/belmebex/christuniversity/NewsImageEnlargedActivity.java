package com.belmebex.christuniversity;


import app.absence.ToastLongClickListener;

import imaging.DisplayOptions;
import imaging.PictureLoader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AppCompatActivity;

import com.belmebex.custom.TouchImageView;

// Activity for image preview in zoom mode i.e. zoom view
public class NewsImageEnlargedActivity extends AppCompatActivity {

    /**
     * Not read anywhere.
     */
    public static final int defaultPadding = 0;

    public final PictureLoader imageLoader;
    public TouchImageView imageView;
    public DisplayOptions displayOptions;

    // Initializes the UIL Image loader library

    public NewsImageEnlargedActivity() {
        // Uses the shared loader; it must already be configured, which MainActivity's onCreate
        // does.
        imageLoader = PictureLoader.getInstance();
        imageView = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Toolbar setup failures are only logged, so the image still loads without an action bar.
        try {

            setContentView(R.layout.image_enlarged_view);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Enable the Up button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("News Details Image");
        } catch (Exception e) {
            Log.d("d", "onCreate: " + e);
        }

        DisplayOptions builder = new DisplayOptions();
        builder.imageResOnLoading = R.drawable.ic_empty;
        builder.imageResForEmptyUri = R.drawable.ic_empty;
        builder.imageResOnFail = R.drawable.ic_empty;
        builder.cacheInMemory = true;
        builder.cacheOnDisk = true;
        builder.considerExifParams = false;
        // RGB_565 keeps the photo's colour, without alpha, at two bytes per pixel.
        builder.setBitmapConfig(Bitmap.Config.RGB_565);
        // The options are copied from the builder, so later edits to builder don't reach
        // options.
        DisplayOptions options = new DisplayOptions(builder);
        this.displayOptions = options;

        Intent intent = this.getIntent();

        // Both extras are null if absent; the loader then shows imageResForEmptyUri.
        final String imageUrl = intent.getStringExtra("event_image_url");
        final String eventTitle = intent.getStringExtra("event_title");

        imageView = findViewById(R.id.imageView);
        // CENTER shows the image unscaled at first; TouchImageView handles zoom.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageLoader.displayImage(imageUrl, imageView, options, null);
        // long-press handler, given the event title
        imageView.setOnLongClickListener(new ToastLongClickListener(NewsImageEnlargedActivity.this, eventTitle));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves exactly like back and returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
