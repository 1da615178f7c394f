package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import models.NewsCategory;

import java.util.ArrayList;

/**
 * The app's local store of news categories and news read state, one instance per process.
 * categorystatus (id, status, name): status 1 when the student wants that category's news.
 * newsstatus (id, status): one row per news id seen, status 0 until the card is opened (read), then 1.
 */
public final class CategoryStore extends SQLiteOpenHelper {
    /**
     * Raising the version runs onUpgrade, which drops both tables, so stored choices and read
     * state are lost.
     */
    public static final String DATABASE_NAME = "newsstore.db";
    public static final int DATABASE_VERSION = 1;

    private static CategoryStore instance;
    private final Context context;

    private CategoryStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /** The store of the running application (a new application, as in a new process, gets its own). */
    public static synchronized CategoryStore getInstance(Context context) {
        // The store holds the application context, never an activity. Any context of the same
        // application reuses it; a different application object gets a new store.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CategoryStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Opens the store early when a context is at hand; without one it waits for getInstance.
     */
    public static void init(Context context) {
        if (context != null) {
            getInstance(context);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // status defaults to 1, so a category inserted without a status counts as wanted.
        db.execSQL("CREATE TABLE categorystatus (id INTEGER PRIMARY KEY, status INTEGER NOT NULL DEFAULT 1, name TEXT)");
        db.execSQL("CREATE TABLE newsstatus (id INTEGER PRIMARY KEY, status INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped and rebuilt empty, so every stored choice and read mark is lost
        // on an upgrade.
        db.execSQL("DROP TABLE IF EXISTS categorystatus");
        db.execSQL("DROP TABLE IF EXISTS newsstatus");
        onCreate(db);
    }

    /**
     * Stores a category the portal lists. A category already stored keeps the student's choice;
     * only its name is brought up to date.
     */
    public synchronized void addCategory(NewsCategory category) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", category.id);
        values.put("status", category.status);
        values.put("name", category.name);
        // CONFLICT_IGNORE returns -1 when the id is already stored. The existing row, with the
        // student's status, is left as it is.
        long row = db.insertWithOnConflict("categorystatus", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (row == -1) {
            ContentValues name = new ContentValues();
            name.put("name", category.name);
            // Only the name is updated, so category.status never overwrites the stored choice.
            db.update("categorystatus", name, "id = ?", new String[]{String.valueOf(category.id)});
        }
    }

    /**
     * Records a news id; a new one starts with status 0 (not opened yet), a known one keeps its
     * status.
     */
    public synchronized void addNewsId(int newsId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", newsId);
        values.put("status", 0);
        // An existing id is ignored, so a news item already marked 1 (opened) stays 1.
        db.insertWithOnConflict("newsstatus", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Sets whether the student wants the news of one category. */
    public synchronized void setEnabled(int categoryId, boolean enabled) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", enabled ? 1 : 0);
        db.update("categorystatus", values, "id = ?", new String[]{String.valueOf(categoryId)});
    }

    /** Every stored category, by id. */
    public ArrayList<NewsCategory> getAllCategories() {
        return query(null, null);
    }

    /** The categories the student wants news of, by id. */
    public ArrayList<NewsCategory> getSelectedCategories() {
        return query("status = ?", new String[]{"1"});
    }

    /**
     * Synchronized like the writers, so a read never runs between the steps of addCategory on this
     * instance.
     */
    private synchronized ArrayList<NewsCategory> query(String selection, String[] args) {
        ArrayList<NewsCategory> categories = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The column indices 0, 1 and 2 below follow this projection's order. try-with-resources
        // closes the cursor even if a getter throws.
        try (Cursor cursor = db.query("categorystatus", new String[]{"id", "status", "name"},
                selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                NewsCategory category = new NewsCategory();
                category.id = cursor.getInt(0);
                category.status = cursor.getInt(1);
                category.name = cursor.getString(2);
                categories.add(category);
            }
        }
        return categories;
    }
}
