/*
 * Parcelable holder for a list of sections plus a flat list of all their items. Only the sections
 * are written to a Parcel. On reading, the private constructor rebuilds items by appending each
 * section's items in section order, so items starts as the concatenation of the sections. That
 * parcel constructor is the only constructor.
 */
package com.mitefen.android.grocerylist.model.sort;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.util.list.Section;

import java.util.ArrayList;

public class SectionedList<T extends Parcelable> implements Parcelable {

    public final ArrayList<Section<T>> sections;
    public final ArrayList<T> items = new ArrayList<>();  // Using a separate list for items, this list *can* change

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(sections);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private SectionedList(Parcel in) {
        this.sections = new ArrayList<>();
        ArrayList inputSections = in.createTypedArrayList(Section.CREATOR);
        for (Section inputSection : (ArrayList<Section>) inputSections) {
            sections.add(inputSection);
            this.items.addAll(inputSection.getItems());
        }
    }

    public static final Creator<SectionedList> CREATOR = new Creator<SectionedList>() {
        @Override
        public SectionedList createFromParcel(Parcel source) {
            return new SectionedList(source);
        }

        @Override
        public SectionedList[] newArray(int size) {
            return new SectionedList[size];
        }
    };


}
