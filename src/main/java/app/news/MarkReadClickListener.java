package app.news;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import com.belmebex.christuniversity.NewsDetailsActivity;

import db.CategoryStore;

// Opens a news item and marks it read.
public final class MarkReadClickListener implements View.OnClickListener {
    public final NewsAdapter adapter;
    public final int position;

    /**
     * The position is captured at bind time. It is used both to look up the item id and as the
     * extra passed to NewsDetailsActivity.
     */
    public MarkReadClickListener(NewsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Activity activity = this.adapter.activity;
        SQLiteOpenHelper sqLiteOpenHelper = CategoryStore.getInstance(activity);
        int newsId = ((models.NewsItem) this.adapter.items.get(position)).id;
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Sets status to 1 (read) for this id. If no newsstatus row has the id, nothing is updated and no
        // row is inserted.
        values.put("status", 1);
        db.update("newsstatus", values, "id = ?", new String[]{String.valueOf(newsId)});
        db.close();
        Intent intent = new Intent(activity, NewsDetailsActivity.class);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }
}
