/*
 * Serves the phone's call log from a calls table in an in-memory SQLite database. install
 * registers it under CallLog.AUTHORITY, which triggers onCreate; add writes rows, and query passes
 * the app's projection, selection and sort order straight to SQLite. The app's own insert, update
 * and delete calls change nothing, so the only rows are the ones the test adds.
 */
package com.kc.clouddesk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

/**
 * The phone's call log (content://call_log/calls) for the tests: the rows the system would write, in an
 * in-memory table that takes the app's selections.
 */
public class CallLogProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider for this test and returns it. */
    public static CallLogProvider install() {
        return Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    /** Adds a call: type as in CallLog.Calls, duration in seconds, date in epoch ms. */
    public void add(String number, int type, int duration, long date) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.TYPE, type);
        row.put(CallLog.Calls.DURATION, duration);
        row.put(CallLog.Calls.DATE, date);
        db.insert("calls", null, row);
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so each install starts empty and nothing
        // carries over between tests.
        db = SQLiteDatabase.create(null);
        // Column names equal the CallLog.Calls constants used by add, so selections written with
        // those constants match.
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, duration INTEGER, date INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, so every path under the authority reads the same table; grouping is
        // not applied.
        return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
