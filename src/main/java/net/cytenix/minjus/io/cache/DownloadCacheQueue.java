package net.cytenix.minjus.io.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

/**
 * Cache of downloaded bytes in private internal files, one table row per file holding its save
 * time and lifespan.
 */
public class DownloadCacheQueue {
    /**
     * Add a new file to the queue
     *
     * @param url The original url for the file
     * @param appContext The application context
     * @param data The array of bytes to be saved on file
     * @param lifespan The lifespan value to use for filtering the cached items
     */
    public synchronized static void add(String url, Context appContext, byte[] data, long lifespan) {
        CLog.d("DownloadCacheQueue.add() starts.");

        SQLiteDatabase db = DownloadCacheDb.getOrOpenDatabase(appContext);

        // Create a key for database
        String fileName = Utils.convertUrlToFileName(url);

        ContentValues values = new ContentValues();
        values.put(DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME, fileName);
        values.put(DownloadCacheDb.TABLE_CACHE_FIELD_SAVEDATE, "" + System.currentTimeMillis());
        values.put(DownloadCacheDb.TABLE_CACHE_FIELD_LIFESPAN, "" + lifespan);

        try {
            // A repeated add replaces the row, so its savedate and lifespan match the file
            // rewritten below.
            db.replace(DownloadCacheDb.TABLE_CACHE_TABLE_NAME, DownloadCacheDb.DATABASE_NAME, values);

            // MODE_PRIVATE truncates an existing file before writing.
            FileOutputStream fos = appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Save data to internal storage
            fos.write(data);
            fos.flush();
            CLog.v("DownloadCacheQueue.add() with filename: " + fileName);
            // The data is already flushed, so a close failure is ignored.
            try {
                fos.close();
            } catch (Exception e) {
                //Nothing to do
            }
        } catch (Exception e) {
            // Something went wrong
            CLog.w("DownloadCacheQueue.add() ERROR: " + e.getLocalizedMessage());
        }
    }

    /**
     * Build a storage string from the item url and a subfix string
     *
     * Make the url of the item unique by adding subfix text for the current context (e.g. subMenuIndex)
     *
     * @param url The original url for the file
     * @param postfix The postfix value to be joined with the url
     *
     * @return the String to be used as cache key
     */
    public static String getStorageString(String url, String postfix) {
        return url + "/" + postfix;
    }

    /**
     * Return an InputStream from the queue
     *
     * @param url The original url for the file
     * @param appContext The application context
     *
     * @return The FileInputStream related to the requested url
     *
     * @throws FileNotFoundException If the required file can't be found
     */
    public synchronized static FileInputStream getFile(String url, Context appContext) throws FileNotFoundException {

        // Neither the table nor expiry is checked. Any existing file is returned, and
        // FileNotFoundException is thrown otherwise.
        String fileName = Utils.convertUrlToFileName(url);

        FileInputStream fis = appContext.openFileInput(fileName);
        CLog.v("DownloadCacheQueue.getFile() with file name: " + fileName);
        return fis;
    }

    /**
     * Delete all cached items having a value for savedate + lifespan smaller than the current time
     *
     * @param appContext The application instance, needed to obtain internal files handler
     */
    public static void clearExpiredCache(Context appContext) {
        CLog.d("DownloadCacheQueue.clearExpiredCache() starts.");

        SQLiteDatabase db = DownloadCacheDb.getOrOpenDatabase(appContext);

        Cursor cursor = db.query(DownloadCacheDb.TABLE_CACHE_TABLE_NAME,
                new String[]{DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME,
                        DownloadCacheDb.TABLE_CACHE_FIELD_SAVEDATE,
                        DownloadCacheDb.TABLE_CACHE_FIELD_LIFESPAN},
                null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String filename = cursor.getString(cursor.getColumnIndex(DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME));
                String savedate = cursor.getString(cursor.getColumnIndex(DownloadCacheDb.TABLE_CACHE_FIELD_SAVEDATE));
                String lifespan = cursor.getString(cursor.getColumnIndex(DownloadCacheDb.TABLE_CACHE_FIELD_LIFESPAN));

                // Values written by add are always numeric. Any other text throws
                // NumberFormatException and stops the sweep.
                long lSaveDate = Long.parseLong(savedate);
                long lLifeSpan = Long.parseLong(lifespan);

                if ((System.currentTimeMillis() - lSaveDate) > lLifeSpan) {
                    // This file is obsolete, remove reference from database and from memory
                    db.delete(DownloadCacheDb.TABLE_CACHE_TABLE_NAME,
                            DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME + "=?",
                            new String[]{filename});

                    // Row and file are removed together so getFile no longer finds an entry the
                    // table dropped.
                    appContext.deleteFile(filename);

                    CLog.v("DownloadCacheQueue.clearExpiredCache() deleted file : " + filename + "  --- with timestamp: " + savedate);
                } else {
                    CLog.v("DownloadCacheQueue.clearExpiredCache() file not old enough to delete: " + filename + "  --- with timestamp: " + savedate);
                }
            } while(cursor.moveToNext());
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                // Nothing to do
            }
        }
    }

    /**
     * Delete all cached items older than the specified life span
     *
     * @param maxLifeSpan Threshold value in milliseconds (e.g 4 * 60 * 60 * 1000 = 4 hours)
     * @param appContext The application context
     */
    public static void clearCacheOlderThan(long maxLifeSpan, Context appContext) {
        CLog.d("DownloadCacheQueue.clearCacheOlderThan() starts.");

        SQLiteDatabase db = DownloadCacheDb.getOrOpenDatabase(appContext);

        Cursor cursor = db.query(DownloadCacheDb.TABLE_CACHE_TABLE_NAME,
                new String[]{DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME,
                        DownloadCacheDb.TABLE_CACHE_FIELD_SAVEDATE},
                null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String filename = cursor.getString(cursor.getColumnIndex(DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME));
                String savedate = cursor.getString(cursor.getColumnIndex(DownloadCacheDb.TABLE_CACHE_FIELD_SAVEDATE));

                long lSaveDate = Long.parseLong(savedate);

                if ((System.currentTimeMillis() - lSaveDate) > maxLifeSpan) {
                    // This file is obsolete, remove reference from database and from memory
                    db.delete(DownloadCacheDb.TABLE_CACHE_TABLE_NAME,
                            DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME + "=?",
                            new String[]{filename});

                    appContext.deleteFile(filename);

                    CLog.v("DownloadCacheQueue.clearCacheOlderThan() deleted file : " + filename + "  --- with timestamp: " + savedate);
                } else {
                    CLog.v("DownloadCacheQueue.clearCacheOlderThan() file not old enough to delete: " + filename + "  --- with timestamp: " + savedate);
                }
            } while(cursor.moveToNext());
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                // Nothing to do
            }
        }
    }
}
