/*
 * Provides shared fixtures for the activity tests. reset() restores app statics, AsyncTask
 * execution and network state before each test. The permission and network helpers act on the
 * Robolectric application. MediaProvider answers MediaStore queries from an in-memory SQLite
 * database. Tests call media() to register it under the "media" authority and seed rows with
 * addVideo or addImage before building an activity, which reads those rows when it is created.
 */
package com.fenrevel.videotopicsconverter;

import static org.robolectric.Shadows.shadowOf;

import ads.AdCounter;
import ads.AdState;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import helpers.RatingPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Shared set-up: fresh app state, permissions, network state and a MediaStore backed by SQLite. */
public final class TestSupport {
    /**
     * Nine permissions; the launcher's request is expected to carry only the first seven.
     */
    public static final String[] PERMISSIONS = {
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO",
            "android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA", "android.permission.WAKE_LOCK",
            "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /** Clears what the app keeps in statics between tests; AsyncTasks run on the calling thread. */
    public static void reset() {
        // Nulling the singleton fields makes the next getInstance build a new instance, so
        // counters from earlier tests do not carry over.
        ReflectionHelpers.setStaticField(RatingPrefs.class, "instance", null);
        ReflectionHelpers.setStaticField(AdState.class, "instance", null);
        AdCounter.videoGalleryVisits = 0;
        AdCounter.imageOutputVisits = 0;
        AdCounter.editImageVisits = 0;
        ActivityMainLauncher.interstitialAd = null;
        // AsyncTasks run inline on the calling thread, so their results are in place as soon as
        // the triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        setOnline(true);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means an active, connected Wi-Fi NetworkInfo; offline means no active network at
        // all (null).
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static MediaProvider media() {
        return Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** The "media" authority: SQLite tables for external video and image rows. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lives only as long as the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, bucket_id INTEGER, bucket_display_name TEXT, _data TEXT, datetaken INTEGER)");
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, datetaken INTEGER)");
            return true;
        }

        private static String table(Uri uri) {
            // Chooses the table by URI path: a path containing "/video/" reads videos, and every
            // other URI reads images.
            return uri.getPath().contains("/video/") ? "video" : "images";
        }

        public long addVideo(int bucketId, String bucketName, String path, long taken) {
            ContentValues values = new ContentValues();
            values.put("bucket_id", bucketId);
            values.put("bucket_display_name", bucketName);
            values.put("_data", path);
            values.put("datetaken", taken);
            return db.insert("video", null, values);
        }

        public long addImage(String path, long size, long taken) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            // The display name is the last path segment; for example, "/sdcard/DCIM/a.jpg" gives
            // "a.jpg".
            values.put("_display_name", Uri.parse(path).getLastPathSegment());
            values.put("_size", size);
            values.put("datetaken", taken);
            // Returns the new row id; in a fresh table ids start at 1, which tests use to build
            // item URIs.
            return db.insert("images", null, values);
        }

        public int count(String table) {
            // Counts rows directly in SQL, bypassing query().
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            try {
                // parseId throws NumberFormatException when the last segment is not a number. Item
                // URIs such as .../images/media/1 take the _id branch, ignoring selection,
                // arguments and sort order. Collection URIs fall through to the full query below.
                long id = ContentUris.parseId(uri);
                return db.query(table(uri), projection, "_id=" + id, null, null, null, null);
            } catch (NumberFormatException e) {
                return db.query(table(uri), projection, selection, args, null, null, sortOrder);
            }
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes by the caller's selection in the table chosen from the URI.
            return db.delete(table(uri), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
