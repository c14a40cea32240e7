/*
 * addEvent stores the page's id in UID_2445, and hasEvent and deleteEvent match on that column, so
 * a repeated id is found and deleted across all its events. deleteEvent turns a provider exception
 * into -1, while addEvent and hasEvent let it pass up to the caller.
 */
package device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * The pages' events in the device calendar (the calendar provider), found again by the page's own event id,
 * which is kept as the event's UID. The caller holds the calendar permissions.
 */
public final class CalendarHelper {
    /**
     * Shared by hasEvent and deleteEvent; the id is bound as a selection argument, not written
     * into the SQL.
     */
    private static final String BY_ID = CalendarContract.Events.UID_2445 + "=?";

    private CalendarHelper() {
    }

    /** Adds the event to the first calendar: 0 when added, -1 when there is no calendar or it was refused. */
    public static int addEvent(Context context, String title, String note, long begin, long end, int hasAlarm, String id) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId;
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }
            // Uses the first row in the provider's default order, whichever account it belongs to.
            calendarId = cursor.getLong(0);
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, note);
        event.put(CalendarContract.Events.DTSTART, begin);
        event.put(CalendarContract.Events.DTEND, end);
        // The calendar provider needs a time zone for each event, so the device's current one is
        // given.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, hasAlarm);
        event.put(CalendarContract.Events.UID_2445, id);
        return resolver.insert(CalendarContract.Events.CONTENT_URI, event) == null ? -1 : 0;
    }

    /** 0 when deleted, 1 when no event has the id, -1 when the calendar refused. */
    public static int deleteEvent(Context context, String id) {
        try {
            // delete returns the number of rows it removed, so two events with the same id still
            // give 0 and none gives 1.
            return context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, BY_ID, new String[]{id}) > 0 ? 0 : 1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static boolean hasEvent(Context context, String id) {
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID}, BY_ID, new String[]{id}, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }
}
