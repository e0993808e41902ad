/*
 * Tests the meal plan CompactCalendarView inside a bare Robolectric activity. calendar() adds the
 * view and registers a listener that records tapped days and scrolled-to months into the test's
 * lists. It also sets a mid-month current date and lays the view out at an exact 700 by 600
 * pixels, so touch coordinates fall on known cells. One test taps two adjacent cells. The other
 * adds an app event, scrolls one month forward and reads the event back through the library's own
 * Event type.
 */
package com.mitefen.android.compactcalendarview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mitefen.android.compactcalendarview.domain.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The meal plan calendar: a tapped day and a scrolled-to month reach the listener and become the current date; the plan's events are shown on their days. */
@RunWith(RobolectricTestRunner.class)
public class CompactCalendarViewTest {

    /**
     * The listener fills these lists in call order. JUnit makes a new test instance per test, so
     * both start empty each time.
     */
    private final List<Date> clicked = new ArrayList<>();
    private final List<Date> scrolled = new ArrayList<>();

    /**
     * clear() zeroes every field first, so two calls for the same day give equal Dates that can
     * match the dates the view reports.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth);
        return c.getTime();
    }

    /**
     * A down and an up at the same point 50 ms apart make a short tap, not a drag or a long press.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private CompactCalendarView calendar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CompactCalendarView calendar = new CompactCalendarView(activity);
        activity.setContentView(calendar);
        calendar.setShouldDrawDaysHeader(true);
        calendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override public void onDayClick(Date dateClicked) { clicked.add(dateClicked); }
            @Override public void onMonthScroll(Date firstDayOfNewMonth) { scrolled.add(firstDayOfNewMonth); }
        });
        calendar.setCurrentDate(day(2024, Calendar.MARCH, 15));
        // An exact size fixes the cell geometry. With seven columns of 100 px, x = 250 and x = 350
        // fall in neighbouring columns.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 600);
        return calendar;
    }

    @Test
    public void tappedDayBecomesCurrentAndNeighbouringCellIsTheNextDay() {
        CompactCalendarView calendar = calendar();
        // At 3.5 row heights the tap lands mid-row, away from cell edges, in a row the test
        // expects to be in the current month.
        float y = calendar.getHeightPerDay() * 3.5f;
        tap(calendar, 250, y);
        tap(calendar, 350, y);

        assertEquals(2, clicked.size());
        Calendar first = Calendar.getInstance();
        first.setTime(clicked.get(0));
        assertEquals(Calendar.MARCH, first.get(Calendar.MONTH));
        // The cell one column to the right must be the following day, and the last tap becomes the
        // current date.
        first.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(first.getTime(), clicked.get(1));
        assertEquals(clicked.get(1), calendar.getCurrentDate());
    }

    @Test
    public void scrollingToTheNextMonthSelectsItsFirstDayAndKeepsThePlansEvents() {
        CompactCalendarView calendar = calendar();
        // An Event takes a colour and a time in milliseconds, and the data set here should come
        // back through getData.
        Event dinner = new Event(Color.RED, day(2024, Calendar.APRIL, 2).getTime());
        dinner.data = "dinner";
        calendar.addAppEvents(Collections.singletonList(dinner));

        // After one month forward, the listener gets the new month's first day and that day
        // becomes the current date.
        calendar.scrollRight();

        assertEquals(Collections.singletonList(day(2024, Calendar.APRIL, 1)), scrolled);
        assertEquals(day(2024, Calendar.APRIL, 1), calendar.getCurrentDate());
        // getEvents returns the library's Event type, so this checks that colour and data survive
        // the conversion from the app's Event.
        List<com.github.sundeepk.compactcalendarview.domain.Event> shown = calendar.getEvents(day(2024, Calendar.APRIL, 2));
        assertEquals(1, shown.size());
        assertEquals(Color.RED, shown.get(0).getColor());
        assertEquals("dinner", shown.get(0).getData());

        // After removal, the same day reports no events.
        calendar.removeAllEvents();
        assertEquals(0, calendar.getEvents(day(2024, Calendar.APRIL, 2)).size());
    }
}
