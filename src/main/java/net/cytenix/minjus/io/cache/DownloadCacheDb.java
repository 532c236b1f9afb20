/*
 * SQLite helper for the download cache index: one "cache" table keyed by file name, with the save
 * date and lifespan stored as text. getOrOpenDatabase hands out a writable database from a single
 * lazily built helper shared by all callers, and DownloadCacheQueue uses it for adds and expiry
 * sweeps.
 */
package net.cytenix.minjus.io.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadCacheDb extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "downloadcache";
    public static final String TABLE_CACHE_TABLE_NAME = "cache";
    public static final String TABLE_CACHE_FIELD_FILENAME = "filename";
    public static final String TABLE_CACHE_FIELD_SAVEDATE = "savedate";
    public static final String TABLE_CACHE_FIELD_LIFESPAN = "lifespan";

    private static DownloadCacheDb instance;
    private static SQLiteDatabase database;

    public DownloadCacheDb(Context context) {
        // Schema version 1, so onCreate runs only when the database file does not yet exist.
        super(context, DATABASE_NAME, null, 1 );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All columns are text, so readers convert savedate and lifespan with Long.parseLong.
        db.execSQL("CREATE TABLE " + TABLE_CACHE_TABLE_NAME + " (" +
                TABLE_CACHE_FIELD_FILENAME + " text primary key, " +
                TABLE_CACHE_FIELD_SAVEDATE + " text, " +
                TABLE_CACHE_FIELD_LIFESPAN + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing to do.
    }

    public static SQLiteDatabase getOrOpenDatabase(Context context) {
        SQLiteDatabase db;
        if (database != null && database.isOpen()) {
            db = database;
        } else {
           // The helper keeps the context from the first call, and contexts passed in later calls
           // are not used.
           if (instance == null) {
                // first instance
                instance = new DownloadCacheDb(context);
           }
           db = instance.getWritableDatabase();
        }
        return db;
    }
}
