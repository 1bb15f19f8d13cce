/*
 * Turns an iCalendar text block into an ACTION_EDIT intent for the system calendar's event editor.
 * The private constructor pulls DTSTART, DTEND, DESCRIPTION, LOCATION, SUMMARY and RRULE out of
 * the raw text by plain substring search, one key at a time. getCalendarIntent is the public entry
 * point: it builds an instance and copies each parsed field into an intent extra. Start and end
 * are read as UTC timestamps, and begin and end times are added only when they parsed.
 */
package com.syrano.sdk.core.utils.models;

import android.content.Intent;
import android.provider.CalendarContract;

import com.syrano.ws.tools.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class OPCalendar {
    private static final String RECURRENCE_NEVER = "NEVER";
    /**
     * This array and RECURRENCE_RULES are parallel, so index i of one maps to index i of the
     * other. For example, "WEEKLYWITHINTERVALOF2" at index 2 becomes "FREQ=WEEKLY;INTERVAL=2".
     */
    private static final String[] RECURRENCE_FROM_SERVER = {"DAILY", "WEEKLY", "WEEKLYWITHINTERVALOF2", "MONTHLY", "YEARLY"};
    private static final String[] RECURRENCE_RULES = {"FREQ=DAILY", "FREQ=WEEKLY", "FREQ=WEEKLY;INTERVAL=2", "FREQ=MONTHLY", "FREQ=YEARLY"};
    private final String START = "DTSTART";
    private final String END = "DTEND";
    private final String DESCRIPTION = "DESCRIPTION";
    private final String LOCATION = "LOCATION";
    private final String SUMMARY = "SUMMARY";
    private final String RRULE = "RRULE";
    /**
     * The 'Z' is matched as a literal, so it does not set the zone; the zone comes only from
     * setTimeZone in the constructor.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
    private String iCalendar;
    private Date start;
    private Date end;
    private String description;
    private String location;
    private String summary;
    private String recurrenceRule;

    private OPCalendar(String calendar) {
        this.iCalendar = calendar;
        // This must run before initStart and initEnd, because their parsing reads the zone set
        // here.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT")); // utc timezone
        initStart();
        initEnd();
        description = getCalendarValue(DESCRIPTION);
        location = getCalendarValue(LOCATION);
        summary = getCalendarValue(SUMMARY);
        initRecRule();
        // Drops a trailing ';' only, so "FREQ=WEEKLY;INTERVAL=2" stays as it is.
        recurrenceRule = removeSemiColon(getCalendarValue(RRULE));
    }

    /**
     * Walks the parallel arrays with an exact, case-sensitive comparison and returns an empty
     * string when no server value matches.
     */
    private static String getRecurrenceRule(String value) {
        for (int i = 0; i < RECURRENCE_RULES.length; i++) {
            if (RECURRENCE_FROM_SERVER[i].equals(value)) return RECURRENCE_RULES[i];
        }
        return "";
    }

    /**
     * Builds an intent to edit a calendar event from iCalendar data
     *
     * @return {@link Intent}
     */
    public static Intent getCalendarIntent(String calendar) {
        OPCalendar cal = new OPCalendar(calendar);
        Intent calIntent = new Intent(Intent.ACTION_EDIT);
        calIntent.setType("vnd.android.cursor.item/event");
        // A null start means DTSTART was absent or unparsable, so no begin time is sent.
        if (cal.getStart() != null)
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getStart().getTime());
        if (cal.getEnd() != null)
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getEnd().getTime());
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, cal.getDescription());
        calIntent.putExtra(CalendarContract.Events.TITLE, cal.getSummary());
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, cal.getLocation());
        calIntent.putExtra(CalendarContract.Events.RRULE, cal.getRecurrenceRule());
        // The event is marked busy; a missing DTSTART or DTEND just leaves that time extra unset.
        calIntent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        calIntent.putExtra(CalendarContract.Events.HAS_ATTENDEE_DATA, "1");
        return calIntent;
    }

    private Date getStart() {
        return start;
    }

    private Date getEnd() {
        return end;
    }

    private String getDescription() {
        return this.description;
    }

    private String getLocation() {
        return this.location;
    }

    private String getSummary() {
        return this.summary;
    }

    private String getRecurrenceRule() {
        return this.recurrenceRule;
    }

    private void initRecRule() {
        recurrenceRule = getCalendarValue(RRULE);
        if (Utils.isNullOrEmpty(recurrenceRule)) {
            recurrenceRule = "RRule=" + RECURRENCE_NEVER;
        }
    }

    private void initStart() {
        String value = getCalendarValue(START);
        // An absent key yields "", and start then stays null. A parse failure only prints the
        // stack trace and also leaves start null.
        if (value.equals("")) return;
        try {
            start = sdf.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private String removeSemiColon(String value) {
        // Only one trailing ';' is removed. For example, "FREQ=DAILY;" becomes "FREQ=DAILY", and
        // "FREQ=DAILY;;" becomes "FREQ=DAILY;".
        if (!value.endsWith(";")) return value;
        return value.substring(0, value.length() - 1);
    }

    private void initEnd() {
        String value = getCalendarValue(END);
        if (value.equals("")) return;
        try {
            end = sdf.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Find value from key in iCalendar data
     *
     * @param key eg: DESCRIPTION
     * @return {@link String}
     */
    private String getCalendarValue(String key) {
        String value = "";
        // Finds the first occurrence of the key anywhere in the text, even inside another line's
        // value, so the match is by substring and not by line start.
        int index = iCalendar.indexOf(key);
        if (index < 0) return value;
        // Exactly one character after the key is skipped. For "SUMMARY:Meeting" the value starts
        // at "M".
        int start = index + key.length() + 1; // plus 1 to go after ':'
        // A value on the last line with no trailing newline runs to the end of the text.
        int end = this.iCalendar.indexOf("\n", start);
        // With CRLF line endings the '\r' stays at the end of the value. SimpleDateFormat.parse
        // ignores such trailing text, but the text fields keep it.
        if (end < 0) end = this.iCalendar.length();
        value = this.iCalendar.substring(start, end);
        return value;
    }
}
