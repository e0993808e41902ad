/*
 * Pairs a time in milliseconds with the events at that time, comparing pairs by both values so
 * they behave consistently in sets and maps.
 */
package com.mitefen.android.compactcalendarview;

import com.mitefen.android.compactcalendarview.domain.Event;

import java.util.List;

class Events {

    public final long timeInMillis;
    public final List<Event> events;

    public Events(long timeInMills, List<Event> events) {
        this.timeInMillis = timeInMills;
        this.events = events;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public List<Event> getEvents() {
        return events;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Events events1 = (Events) o;

        // Equal only when the times match and both lists are null or equal by List.equals.
        return timeInMillis == events1.timeInMillis && !(events != null ? !events.equals(events1.events) : events1.events != null);

    }

    @Override
    public int hashCode() {
        int result = events != null ? events.hashCode() : 0;
        // Folds the 64-bit time into an int by xoring its high and low halves, then combines it
        // with the list hash, where a null list counts as 0.
        result = 31 * result + (int) (timeInMillis ^ (timeInMillis >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Events{" +
                "events=" + events +
                ", timeInMillis=" + timeInMillis +
                '}';
    }
}
