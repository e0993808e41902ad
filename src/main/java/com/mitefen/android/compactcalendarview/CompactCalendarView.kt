package com.mitefen.android.compactcalendarview

import android.content.Context
import android.util.AttributeSet

import com.mitefen.android.compactcalendarview.domain.Event

import java.util.Date

/**
 * The month calendar of the compact-calendar-view library, in the app's terms: its listener
 * interface, its [Event]s, and the [currentDate] the user picked (a tapped day, or the first day
 * of the month scrolled to).
 */
class CompactCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.github.sundeepk.compactcalendarview.CompactCalendarView(context, attrs) {

    interface CompactCalendarViewListener {
        fun onDayClick(dateClicked: Date)
        fun onMonthScroll(firstDayOfNewMonth: Date)
    }

    /**
     * The selected day; today until one is set or picked.
     */
    var currentDate: Date = Date()
        private set

    override fun setCurrentDate(dateTimeMonth: Date) {
        super.setCurrentDate(dateTimeMonth)
        currentDate = dateTimeMonth
    }

    fun setListener(listener: CompactCalendarViewListener?) {
        setListener(object : com.github.sundeepk.compactcalendarview.CompactCalendarView.CompactCalendarViewListener {
            override fun onDayClick(dateClicked: Date) {
                currentDate = dateClicked
                listener?.onDayClick(dateClicked)
            }

            override fun onMonthScroll(firstDayOfNewMonth: Date) {
                currentDate = firstDayOfNewMonth
                listener?.onMonthScroll(firstDayOfNewMonth)
            }
        })
    }

    @JvmName("addAppEvents")
    fun addEvents(events: List<Event>) {
        addEvents(events.map { com.github.sundeepk.compactcalendarview.domain.Event(it.color, it.timeInMillis, it.data) })
    }
}
