package com.meldetro.countdown.reminder;

/**
 * One event for the system calendar. rrule is null for a single event.
 */
public final class CalendarEvent {
    /**
     * Fields are package-private; only this package reads them.
     */
    final String title;
    final String description;
    final String location;
    /**
     * start and end are epoch milliseconds; with an rrule, end only sets the length of each
     * repetition.
     */
    final long start;
    final long end;
    final int advanceTime;
    final String rrule;

    /**
     * advanceTime is how many minutes before start the reminder goes off.
     */
    public CalendarEvent(String title, String description, String location, long start, long end, int advanceTime, String rrule) {
        this.title = title;
        this.description = description;
        this.location = location;
        this.start = start;
        this.end = end;
        this.advanceTime = advanceTime;
        this.rrule = rrule;
    }
}
