/*
 * Keeps the meal plan calendar, its date header and the meal plan controller in step with the
 * user's calendar input. A day click and a month scroll run the same three steps on their date:
 * set the calendar's current date, rewrite the header, then pass the date to the controller as a
 * Joda LocalDate.
 */
package com.mitefen.android

import android.widget.TextView

import com.mitefen.android.compactcalendarview.CompactCalendarView

import java.util.Date

import org.joda.time.LocalDate

class MealPlanCalendarListener(private val activity: HomescreenActivity) : CompactCalendarView.CompactCalendarViewListener {

    override fun onDayClick(dateClicked: Date) {
        activity.findViewById<CompactCalendarView>(R.id.calendarView).apply {
            setCurrentDate(dateClicked)
        }
        activity.findViewById<TextView>(R.id.calendarDateHeader).apply {
            // In Joda, MMM is the short month name and YYYY the year of era, so the header shows
            // month and year but not the day.
            text = LocalDate(dateClicked).toString("MMM YYYY")
        }
        activity.mealPlanController.onDateSelected(LocalDate(dateClicked))
    }

    override fun onMonthScroll(firstDayOfNewMonth: Date) {
        activity.findViewById<CompactCalendarView>(R.id.calendarView).apply {
            setCurrentDate(firstDayOfNewMonth)
        }
        activity.findViewById<TextView>(R.id.calendarDateHeader).apply {
            text = LocalDate(firstDayOfNewMonth).toString("MMM YYYY")
        }
        // After a scroll the controller gets the new month's first day, so scrolling also selects
        // a date.
        activity.mealPlanController.onDateSelected(LocalDate(firstDayOfNewMonth))
    }
}
