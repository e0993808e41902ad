/*
 * Holds the calendar controller together with the view it draws on, so code given this object can
 * reach both.
 */
package com.mitefen.android.compactcalendarview;

class AnimationHandler {

    public final CompactCalendarController compactCalendarController;
    public final CompactCalendarView compactCalendarView;

    public AnimationHandler(CompactCalendarController compactCalendarController, CompactCalendarView compactCalendarView) {
        this.compactCalendarController = compactCalendarController;
        this.compactCalendarView = compactCalendarView;
    }
}
