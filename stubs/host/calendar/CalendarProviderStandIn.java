package host.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the system calendar's provider (authority com.android.calendar), a host part: it
 * comes with the device's calendar app, not with the app or a library. A plain stand-in that keeps
 * the calendars, events and reminders the app inserts in an in-memory SQLite database, one table
 * each (named by the URI's first path segment) with CalendarContract's column names, and answers
 * queries, updates and deletes with the selection passed straight through; a URI ending in a row
 * id also matches that _id. It is registered under Robolectric by the start and by the tests
 * (Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar")), never
 * in the app's manifest.
 */
public class CalendarProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Calendars.ACCOUNT_NAME + " TEXT, " + Calendars.ACCOUNT_TYPE + " TEXT, " + Calendars.NAME + " TEXT, "
                + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, " + Calendars.CALENDAR_COLOR + " INTEGER, "
                + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, " + Calendars.OWNER_ACCOUNT + " TEXT, "
                + Calendars.VISIBLE + " INTEGER, " + Calendars.SYNC_EVENTS + " INTEGER, "
                + Calendars.CALENDAR_TIME_ZONE + " TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + " TEXT, " + Events.DESCRIPTION + " TEXT, "
                + Events.EVENT_LOCATION + " TEXT, " + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, "
                + Events.EVENT_TIMEZONE + " TEXT, " + Events.RRULE + " TEXT, " + Events.DURATION + " TEXT, "
                + Events.ALL_DAY + " INTEGER, " + Events.HAS_ALARM + " INTEGER)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Reminders.EVENT_ID + " INTEGER, " + Reminders.MINUTES + " INTEGER, " + Reminders.METHOD + " INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        addMissingColumns(table, values);
        long id = db.insert(table, null, values);
        // Nothing is checked here: the device's provider throws on an event without DTSTART,
        // EVENT_TIMEZONE and DTEND or DURATION.
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        addMissingColumns(table(uri), values);
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows go at once; the device's provider, for a caller that is not a sync adapter, only
        // marks an event DELETED.
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // The device's provider returns a MIME type here.
        return null;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    /**
     * Adds the other CalendarContract columns a caller writes, as the device's provider has them
     * all, typed by the value given.
     */
    private void addMissingColumns(String table, ContentValues values) {
        // PRAGMA table_info gives the current columns; a SELECT's column names can come from a
        // statement prepared before an earlier ALTER TABLE.
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        } finally {
            cursor.close();
        }
        for (String column : values.keySet()) {
            if (!columns.contains(column)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column
                        + (values.get(column) instanceof String ? " TEXT" : " INTEGER"));
            }
        }
    }
}
