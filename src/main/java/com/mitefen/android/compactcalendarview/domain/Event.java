/*
 * Holds a calendar event as a fixed colour and epoch-millisecond time plus an optional mutable
 * payload, with value equality over all three fields.
 */
package com.mitefen.android.compactcalendarview.domain;

public class Event {
    public final int color;
    public final long timeInMillis;
    /**
     * Mutable yet part of equals and hashCode, so set it before putting the event in a hash-based
     * collection.
     */
    public Object data;

    public Event(int color, long timeInMillis) {
        this.color = color;
        this.timeInMillis = timeInMillis;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        if (color != event.color) return false;
        if (timeInMillis != event.timeInMillis) return false;
        return data != null ? data.equals(event.data) : event.data == null;
    }

    @Override
    public int hashCode() {
        int result = color;
        // Folds the 64-bit time into an int by XORing its halves: 2^32 + 5 gives 1 ^ 5 = 4.
        result = 31 * result + (int) (timeInMillis ^ (timeInMillis >>> 32));
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "color=" + color +
                ", timeInMillis=" + timeInMillis +
                ", data=" + data +
                '}';
    }
}
