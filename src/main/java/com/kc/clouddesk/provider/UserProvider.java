/*
 * The helper opens the database lazily on the first query, insert or delete, not in onCreate.
 * insert forces _id to 1 and uses replace, and the CHECK constraint rejects any other id, so the
 * table never holds more than one row.
 */
package com.kc.clouddesk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The signed-in user's row (content://com.kc.clouddesk/user) that WebConfig reads: one row, replaced on
 * every insert or update.
 */
public class UserProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "user.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY CHECK (_id = 1), ticket TEXT, hide TEXT,"
                        + " userid TEXT, webhost TEXT, msg_type TEXT, custom_name TEXT, serialnumber TEXT,"
                        + " phonenumber TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, arguments and sort order are ignored; every call returns the single row, or
        // none, with the requested columns.
        return helper.getReadableDatabase().query("user", projection, null, null, null, null, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copied so that adding _id does not change the caller's values.
        ContentValues row = new ContentValues(values);
        row.put("_id", 1);
        // replace deletes the existing row and writes a new one, so columns not in values become
        // NULL; an update carrying only ticket also clears hide.
        helper.getWritableDatabase().replace("user", null, row);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        insert(uri, values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("user", null, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
