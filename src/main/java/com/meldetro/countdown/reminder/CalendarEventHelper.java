package com.meldetro.countdown.reminder;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.sgzjl.asd.R;

import java.util.TimeZone;

/**
 * Writes the app's reminders into a local calendar of its own in the system calendar.
 */
public final class CalendarEventHelper {
    public static final CalendarEventHelper INSTANCE = new CalendarEventHelper();

    private CalendarEventHelper() {
    }

    /**
     * Returns the id of the app's local calendar, creating the calendar on first use. Its account
     * name is the package name.
     */
    public final long getCalendarId(Context context) {
        // Each call queries the provider again; isEventAdded and addEvent both call this, so
        // either may create the calendar.
        ContentResolver resolver = context.getContentResolver();
        String accountName = context.getPackageName();
        // Selection arguments are bound through ?, so the package name needs no quoting.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{accountName, CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        // A null cursor falls through to creating the calendar.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                // Closed in finally so the early return does not leak the cursor.
                cursor.close();
            }
        }
        // The visible name follows app_name, while the account name stays the package name so the
        // lookup above finds this calendar again.
        String displayName = context.getString(R.string.app_name);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, accountName);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // A local calendar can only be created by a caller acting as its sync adapter.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        return ContentUris.parseId(resolver.insert(uri, values));
    }

    /**
     * Whether the app's calendar already holds an event that starts at time.
     */
    public final boolean isEventAdded(Context context, long time) {
        // Matches the exact millisecond start only; the same day at another time counts as not
        // added.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.DTSTART + " = ?",
                new String[]{String.valueOf(getCalendarId(context)), String.valueOf(time)}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the event into the app's calendar with a reminder event.advanceTime minutes before
     * it starts. A repeating event carries its RRULE and, as the calendar requires for
     * repetitions, a DURATION in place of DTEND.
     */
    public final void addEvent(Context context, CalendarEvent event) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, event.title);
        values.put(CalendarContract.Events.DESCRIPTION, event.description);
        values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
        values.put(CalendarContract.Events.DTSTART, event.start);
        if (event.rrule != null) {
            values.put(CalendarContract.Events.RRULE, event.rrule);
            // Whole seconds of end - start. Example: 5,400,000 ms gives P5400S; leftover
            // milliseconds are dropped.
            values.put(CalendarContract.Events.DURATION, "P" + (event.end - event.start) / 1000 + "S");
        } else {
            values.put(CalendarContract.Events.DTEND, event.end);
        }
        // The provider rejects an event insert without EVENT_TIMEZONE.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.CALENDAR_ID, getCalendarId(context));
        // HAS_ALARM marks the event as carrying the reminder inserted below.
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        // The event goes in first because the reminder row needs its id.
        long eventId = ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, values));

        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
        reminder.put(CalendarContract.Reminders.MINUTES, event.advanceTime);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }
}
