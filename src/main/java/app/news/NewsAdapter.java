/*
 * Binds news items to cards: each bind sets the title and description, plays a 100 ms fade on the
 * thumbnail, asks PictureLoader to load the image with the placeholder options chosen in the
 * constructor, and queries newsstatus by id to gray read titles. Clicking a card runs
 * MarkReadClickListener, which writes status 1 to that same table and opens the details screen, so
 * the gray shows on the next bind.
 */
package app.news;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belmebex.christuniversity.R;

import db.CategoryStore;
import imaging.DisplayOptions;
import imaging.PictureLoader;

import java.util.ArrayList;

public final class NewsAdapter extends BaseAdapter {
    public final PictureLoader imageLoader;
    public final ArrayList items;
    /**
     * Also read by MarkReadClickListener to open the store and start the details screen.
     */
    public final Activity activity;
    public final LayoutInflater inflater;
    /**
     * Shared store whose newsstatus table marks items read; the click listener updates the same
     * table.
     */
    public final CategoryStore dbHelper;
    public DisplayOptions displayOptions;
    public final FadeInImageListener imageListener;

    /**
     * college must not be null, since equalsIgnoreCase is called on it; it picks the placeholder
     * image.
     */
    public NewsAdapter(Activity activity, ArrayList items, String college) {
        this.imageLoader = PictureLoader.getInstance();
        this.items = items;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity.getApplicationContext());
        this.dbHelper = CategoryStore.getInstance(activity);

        // The default cu placeholder is used while loading, on failure and for an empty URL.
        // Memory caching is off and bitmaps decode as RGB_565, colour at two bytes per pixel.
        DisplayOptions displayOptionsBuilder = new DisplayOptions();
        displayOptionsBuilder.imageResOnLoading = R.drawable.cu;
        displayOptionsBuilder.imageResOnFail = R.drawable.cu;
        displayOptionsBuilder.imageResForEmptyUri = R.drawable.cu;
        displayOptionsBuilder.cacheInMemory = false;
        Bitmap.Config config = Bitmap.Config.RGB_565;
        displayOptionsBuilder.setBitmapConfig(config);
        displayOptionsBuilder.cacheOnDisk = true;
        displayOptionsBuilder.considerExifParams = true;
        this.displayOptions = new DisplayOptions(displayOptionsBuilder);

        // Matched case-insensitively, so CIM_LAVASA also uses the lavasa logo; the default built
        // above is replaced.
        if (college.equalsIgnoreCase("cim_lavasa")) {
            displayOptionsBuilder = new DisplayOptions();
            displayOptionsBuilder.imageResOnLoading = R.drawable.lavasalogo;
            displayOptionsBuilder.imageResOnFail = R.drawable.lavasalogo;
            displayOptionsBuilder.imageResForEmptyUri = R.drawable.lavasalogo;
            displayOptionsBuilder.cacheInMemory = false;
            displayOptionsBuilder.setBitmapConfig(config);
            displayOptionsBuilder.cacheOnDisk = true;
            displayOptionsBuilder.considerExifParams = true;
            this.displayOptions = new DisplayOptions(displayOptionsBuilder);
        }

        // The two checks are independent, but the names differ, so at most one replaces the
        // default.
        if (college.equalsIgnoreCase("cim_ghaziabad")) {
            displayOptionsBuilder = new DisplayOptions();
            displayOptionsBuilder.imageResOnLoading = R.drawable.newdelhi;
            displayOptionsBuilder.imageResOnFail = R.drawable.newdelhi;
            displayOptionsBuilder.imageResForEmptyUri = R.drawable.newdelhi;
            displayOptionsBuilder.cacheInMemory = false;
            displayOptionsBuilder.setBitmapConfig(config);
            displayOptionsBuilder.cacheOnDisk = true;
            displayOptionsBuilder.considerExifParams = true;
            this.displayOptions = new DisplayOptions(displayOptionsBuilder);
        }

        this.imageListener = new FadeInImageListener();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null and id 0 for every row; the click listener reads items directly instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryStore db;
        CardViewHolder viewHolder;
        if (convertView == null) {
            // No parent is given, so the card root's own layout parameters are not applied.
            convertView = this.inflater.inflate(R.layout.listitem_news, null);
            viewHolder = new CardViewHolder();
            viewHolder.cardView = convertView.findViewById(R.id.card_view);
            viewHolder.imageView = convertView.findViewById(R.id.thumbnail);
            viewHolder.titleView = convertView.findViewById(R.id.title);
            viewHolder.detailView = convertView.findViewById(R.id.detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CardViewHolder) convertView.getTag();
        }

        models.NewsItem news = (models.NewsItem) this.items.get(position);
        // A new listener per bind carries the current position, so a recycled card opens the item
        // it now shows.
        MarkReadClickListener listener = new MarkReadClickListener(this, position);
        viewHolder.cardView.setOnClickListener(listener);
        ImageView iv = viewHolder.imageView;
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (iv != null) {
            final Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(100);
            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
            iv.startAnimation(fadeInAnimation);
        }

        // Passes the shared listener, which adds a 500 ms fade the first time each URL completes
        // on top of the 100 ms fade above.
        this.imageLoader.displayImage(news.eventImage, viewHolder.imageView, this.displayOptions, this.imageListener);
        viewHolder.titleView.setText(news.title);
        int id = news.id;
        // Stays 0, shown as unread, when newsstatus has no row for the id.
        int status = 0;
        db = this.dbHelper;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = db.getReadableDatabase();
            // The int id is appended as digits, e.g. id 42 gives "where id= 42".
            cursor = database.rawQuery(
                    "select * from " + "newsstatus" + " where id= " + id, null);
            if (cursor.moveToFirst()) {
                // Only the first matching row counts; its second column is taken as the status.
                status = cursor.getInt(1);
            }
        } catch (Throwable e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        }
        cursor.close();
        // Read items are shown with a gray title
        if (status == 1) {
            viewHolder.titleView.setTextColor(Color.GRAY);
        } else {
            // A recycled card may still have a read item's gray.
            viewHolder.titleView.setTextColor(this.activity.getColor(R.color.dialog_text));
        }
        viewHolder.detailView.setText(news.description);

        return convertView;
    }

}
