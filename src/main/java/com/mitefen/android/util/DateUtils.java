/*
 * Static helpers for Joda dates. They test whether calendar ranges overlap or touch, convert
 * between LocalDate and a dash-separated year-month-day string, and turn a past timestamp into a
 * localized "time ago" label taken from the application's string resources.
 */
package com.mitefen.android.util;

import android.text.TextUtils;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.util.ui.Utils;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.joda.time.Weeks;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils {

    public static final DateTimeFormatter SECTION_DATE_FORMAT = DateTimeFormat.forPattern("EEE MMM dd");

    /**
     * Ranges count as consecutive when the proposed range contains either end of the existing one,
     * or ends the day before it starts, or starts the day after it ends. For example, existing
     * days 5–10 and proposed 1–4 match through the third test, because day 5 minus one equals day
     * 4.
     */
    public static boolean isConsecutiveDateRange(
            LocalDate existingRangeStart,
            LocalDate existingRangeEnd,
            LocalDate proposedStart,
            LocalDate proposedEnd) {

        // A proposed range that lies strictly inside the existing one, such as 3–5 within 1–10,
        // matches none of these four tests and returns false.
        if (isInDateRange(proposedStart, proposedEnd, existingRangeStart) ||
                isInDateRange(proposedStart, proposedEnd, existingRangeEnd) ||
                areSameDay(existingRangeStart.minusDays(1), proposedEnd) ||
                areSameDay(existingRangeEnd.plusDays(1), proposedStart)) {
            return true;
        }

        return false;
    }

    public static boolean isInDateRange(
            LocalDate displayRangeStart,
            LocalDate displayRangeEnd,
            LocalDate testDate) {

        // Both ends are inclusive, so a test date equal to either bound is in range; unlike the
        // four-argument overload, this one has no null guard.
        return !displayRangeStart.isAfter(testDate) && !displayRangeEnd.isBefore(testDate);
    }

    public static boolean isInDateRange(
            LocalDate displayRangeStart,
            LocalDate displayRangeEnd,
            LocalDate testStart,
            LocalDate testEnd) {

        // Any missing bound makes the containment test false rather than throwing.
        if (displayRangeStart == null || displayRangeEnd == null || testStart == null || testEnd == null) {
            return false;
        }

        return !displayRangeStart.isAfter(testStart) && !displayRangeEnd.isBefore(testEnd);
    }

    /**
     * Produces year-dash-month-dash-day. Month and day pass through padWithZeroes with width 2,
     * and the year is not padded; getLocalDate parses this form back.
     */
    public static String getMealPlanDateString(LocalDate date) {
        return new StringBuilder()
                .append(date.getYear())
                .append("-")
                .append(Utils.padWithZeroes(Integer.toString(date.getMonthOfYear()), 2))
                .append("-")
                .append(Utils.padWithZeroes(Integer.toString(date.getDayOfMonth()), 2))
                .toString();
    }

    public static LocalDate getLocalDate(String isoDate) {
        if (TextUtils.isEmpty(isoDate)) {
            return null;
        }
        String[] dateParts = isoDate.split("-");
        // Input needs at least three dash-separated numeric parts. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and a non-numeric part such as a day with a time suffix
        // throws NumberFormatException.
        return new LocalDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
    }

    public static boolean areSameDay(LocalDate date1, LocalDate date2) {
        return new LocalDate(date1).equals(new LocalDate(date2));
    }

    /**
     * Units are checked from largest to smallest, and the first whole count of at least one wins.
     * Ten elapsed days give zero years but one week, so the weeks string is returned.
     */
    public static String getPrettyElapsedDate(DateTime createdDateTimeStamp) {
        DateTime now = DateTime.now();

        int elapsedYears = Years.yearsBetween(createdDateTimeStamp, now).getYears();
        if (elapsedYears >= 1) {
            return MiteFenApplication.getINSTANCE().getString(R.string.timestamp_years, elapsedYears);
        }

        int elapsedWeeks = Weeks.weeksBetween(createdDateTimeStamp, now).getWeeks();
        if (elapsedWeeks >= 1) {
            return MiteFenApplication.getINSTANCE().getString(R.string.timestamp_weeks, elapsedWeeks);
        }

        int elapsedDays = Days.daysBetween(createdDateTimeStamp, now).getDays();
        if (elapsedDays >= 1) {
            return MiteFenApplication.getINSTANCE().getString(R.string.timestamp_days, elapsedDays);
        }

        int elapsedHours = Hours.hoursBetween(createdDateTimeStamp, now).getHours();
        if (elapsedHours >= 1) {
            return MiteFenApplication.getINSTANCE().getString(R.string.timestamp_hours, elapsedHours);
        }

        int elapsedMinutes = Minutes.minutesBetween(createdDateTimeStamp, now).getMinutes();
        // This test uses strictly greater than one, so exactly one minute, and any timestamp in
        // the future, falls through to the under-one-minute text.
        if (elapsedMinutes > 1) {
            return MiteFenApplication.getINSTANCE().getString(R.string.timestamp_minutes, elapsedMinutes);
        }

        return MiteFenApplication.getINSTANCE().getString(R.string.timestamp_under_one_minute);
    }
}
