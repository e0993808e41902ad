/*
 * Holds one day's meal-plan items as a list section, identified by its date. For parceling, the
 * superclass data is written first and the date follows as epoch milliseconds.
 */
package com.mitefen.android.mealplanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.util.list.Section;

import java.util.ArrayList;

import org.joda.time.LocalDate;

public class MealPlanDay extends Section<MealPlanItem> {

    public final LocalDate date;

    public MealPlanDay(LocalDate date, ArrayList<MealPlanItem> items) {

        // The section header is an empty string; the day is told apart by its date instead.
        super("", items);
        this.date = date;
    }

    @Override
    public long getId() {
        // toDate gives midnight of that day in the default time zone, so each distinct date yields
        // a distinct millisecond id.
        return date.toDate().getTime();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The date is written after the superclass fields, and the Parcel constructor reads it
        // back in the same order.
        dest.writeLong(date.toDate().getTime());
    }

    private MealPlanDay(Parcel in) {
        super(in);
        // This rebuilds the date from the midnight millis in the default zone, giving the same day
        // as long as the zone has not changed.
        this.date = new LocalDate(in.readLong());
    }

    public static final Parcelable.Creator<MealPlanDay> CREATOR = new Parcelable.Creator<MealPlanDay>() {

        @Override
        public MealPlanDay createFromParcel(Parcel source) {

            return new MealPlanDay(source);
        }

        @Override
        public MealPlanDay[] newArray(int size) {

            return new MealPlanDay[size];
        }
    };

    @Override
    public int describeContents() {

        return 0;
    }
}
