/*
 * Content provider over one SQLite file with two tables, usage buckets and the last cumulative
 * counters per package. Every operation first maps the uri through the matcher: table() picks the
 * table and throws on an unknown uri, and isItem() tells whether the uri names one row. For a row
 * uri the caller's selection is replaced by an "_id=?" match on the last path segment. The helper
 * is made in onCreate and opens the database on first read or write.
 */
package com.gn.codebase.datamonitor.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The usage store: per-bucket usage rows ("app_data_usage") and the last cumulative counters seen
 * per package ("app_base_usage"), in SQLite. A uri ending in "/id" addresses one row.
 */
public class DataUsageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.gn.codebase.datamonitor.provider";
    public static final String TABLE_APP_DATA_USAGE = "app_data_usage";
    public static final String TABLE_APP_BASE_USAGE = "app_base_usage";
    public static final Uri CONTENT_URI_APP_DATA_USAGE = Uri.parse("content://" + AUTHORITY + "/" + TABLE_APP_DATA_USAGE);
    public static final Uri CONTENT_URI_APP_BASE_USAGE = Uri.parse("content://" + AUTHORITY + "/" + TABLE_APP_BASE_USAGE);

    /**
     * The codes are laid out so the helpers can do arithmetic on them: 0 and 1 are the usage table
     * and one of its rows, 2 and 3 the base table and one of its rows. Even means a whole table
     * and odd one row, so reordering them breaks table() and isItem().
     */
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(AUTHORITY, TABLE_APP_DATA_USAGE, 0);
        matcher.addURI(AUTHORITY, TABLE_APP_DATA_USAGE + "/#", 1);
        matcher.addURI(AUTHORITY, TABLE_APP_BASE_USAGE, 2);
        matcher.addURI(AUTHORITY, TABLE_APP_BASE_USAGE + "/#", 3);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The table a uri names; for a "/id" uri the selection becomes that row's id.
     */
    private String table(Uri uri) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return match < 2 ? TABLE_APP_DATA_USAGE : TABLE_APP_BASE_USAGE;
    }

    private static boolean isItem(Uri uri) {
        // An unmatched uri gives NO_MATCH, -1, and -1 % 2 is -1 in Java, so it counts as not a
        // row; the table() call that follows then throws.
        return matcher.match(uri) % 2 == 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isItem(uri)) {
            // Any caller selection is dropped: a uri ending in "app_data_usage/7" becomes "_id=?"
            // with the argument "7".
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        // The sort order may carry a limit, such as "timestamp DESC LIMIT 1".
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Makes the cursor watch its uri, so a notifyChange on that uri through the content
        // resolver reaches the cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For example "vnd.android.cursor.item/app_base_usage" for one base row, and the ".dir/"
        // form for a whole table.
        return (isItem(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 when no row was written, which becomes a null uri;
        // otherwise the new id is appended, so id 12 gives ".../app_data_usage/12".
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isItem(uri)) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        // With a null selection on a table uri, every row of that table is deleted; the number of
        // removed rows is returned.
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isItem(uri)) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // The file is "data_usage.db" at version 1; SQLiteOpenHelper runs onCreate only when
            // the file does not exist yet, and onUpgrade only when this number is raised.
            super(context, "data_usage.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Counter columns default to 0, so an insert that leaves some counters out stores zero
            // for them.
            db.execSQL("CREATE TABLE " + TABLE_APP_DATA_USAGE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, name TEXT, uid INTEGER, "
                    + "mobile_tx_fg INTEGER DEFAULT 0, mobile_rx_fg INTEGER DEFAULT 0, "
                    + "mobile_tx_bg INTEGER DEFAULT 0, mobile_rx_bg INTEGER DEFAULT 0, total_mobile INTEGER DEFAULT 0, "
                    + "wifi_tx_fg INTEGER DEFAULT 0, wifi_rx_fg INTEGER DEFAULT 0, "
                    + "wifi_tx_bg INTEGER DEFAULT 0, wifi_rx_bg INTEGER DEFAULT 0, total_wifi INTEGER DEFAULT 0, "
                    + "timestamp INTEGER, timezone_offset INTEGER)");
            // The base columns keep the "moblie" spelling that DataUsageManager reads and writes.
            db.execSQL("CREATE TABLE " + TABLE_APP_BASE_USAGE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, uid INTEGER, "
                    + "base_moblie_rx_fg INTEGER DEFAULT 0, base_mobile_tx_fg INTEGER DEFAULT 0, "
                    + "base_moblie_rx_bg INTEGER DEFAULT 0, base_mobile_tx_bg INTEGER DEFAULT 0, "
                    + "base_wifi_rx_fg INTEGER DEFAULT 0, base_wifi_tx_fg INTEGER DEFAULT 0, "
                    + "base_wifi_rx_bg INTEGER DEFAULT 0, base_wifi_tx_bg INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
