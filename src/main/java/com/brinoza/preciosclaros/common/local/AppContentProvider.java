package com.brinoza.preciosclaros.common.local;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves the user's product list (UserListTable) from a SQLite database. user_list addresses the
 * whole table, user_list/<product id> the row of one product.
 */
public class AppContentProvider extends ContentProvider {

    /**
     * Must match the authority the manifest declares for this provider.
     */
    private static final String AUTHORITY = "com.brinoza.preciosclaros.provider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final String DATABASE_NAME = "preciosclaros.db";
    private static final int DATABASE_VERSION = 1;

    private static final int USER_LIST = 1;
    private static final int USER_LIST_ITEM = 2;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, UserListTable.TABLE, USER_LIST);
        URI_MATCHER.addURI(AUTHORITY, UserListTable.TABLE + "/*", USER_LIST_ITEM);
    }

    private DatabaseHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        // The database itself is opened on first use, not here.
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case USER_LIST:
                return UserListTable.CONTENT_TYPE;
            case USER_LIST_ITEM:
                return UserListTable.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    /**
     * The cursor is watched on the given URI, so a CursorLoader on it reloads after each change.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = matchOrThrow(uri);
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query(UserListTable.TABLE, projection, buildSelection(match, selection),
                buildSelectionArgs(match, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * On an item URI the product id comes from the URI. A product already in the list has its row
     * replaced (UserListTable.CREATE). Returns the item URI of the product, or null when the row
     * could not be written.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matchOrThrow(uri) == USER_LIST_ITEM) {
            values = new ContentValues(values);
            values.put(UserListTable.COLUMN_PRODUCT_ID, UserListTable.getId(uri));
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (db.insert(UserListTable.TABLE, null, values) == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return UserListTable.buildUri(values.getAsString(UserListTable.COLUMN_PRODUCT_ID));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = matchOrThrow(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int count = db.update(UserListTable.TABLE, values, buildSelection(match, selection),
                buildSelectionArgs(match, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * A null selection on user_list deletes every row.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matchOrThrow(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int count = db.delete(UserListTable.TABLE, buildSelection(match, selection),
                buildSelectionArgs(match, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static int matchOrThrow(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return match;
    }

    /**
     * An item URI narrows the caller's selection to its product. The id itself goes in as the
     * first selection argument (see buildSelectionArgs), never into the SQL text.
     */
    private static String buildSelection(int match, String selection) {
        if (match != USER_LIST_ITEM) {
            return selection;
        }
        String byProduct = UserListTable.COLUMN_PRODUCT_ID + " = ?";
        return TextUtils.isEmpty(selection) ? byProduct : byProduct + " AND (" + selection + ")";
    }

    private static String[] buildSelectionArgs(int match, Uri uri, String[] selectionArgs) {
        if (match != USER_LIST_ITEM) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = UserListTable.getId(uri);
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    /**
     * Creates the database with the user list table on first open.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(UserListTable.CREATE);
        }

        /**
         * There is only version 1, so no upgrade path exists yet.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
