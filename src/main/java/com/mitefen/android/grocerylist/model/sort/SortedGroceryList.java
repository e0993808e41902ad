/*
 * Holds the result of GroceryListSorter.sort: the ordered sections and a separate flat list of
 * items. The flat list is written to and read from the Parcel on its own rather than rebuilt from
 * the sections. writeToParcel and the parcel constructor must therefore keep the same order:
 * sections first, then items. After a Parcel round trip the two lists hold separate item objects,
 * so a change to one is not seen in the other.
 */
package com.mitefen.android.grocerylist.model.sort;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.util.list.Section;

import java.util.ArrayList;

public class SortedGroceryList implements Parcelable {

    public final ArrayList<Section<GroceryListItem>> sections;
    /**
     * Not final, so it can be replaced; the constructor stores the given lists as they are,
     * without copying them.
     */
    public ArrayList<GroceryListItem> items;  // Using a separate list for items, this list *can* change

    public SortedGroceryList(ArrayList<Section<GroceryListItem>> sections,
                              ArrayList<GroceryListItem> items) {
        this.sections = sections;
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(sections);
        dest.writeTypedList(items);
    }

    private SortedGroceryList(Parcel in) {
        ArrayList inputSections = in.createTypedArrayList(Section.CREATOR);
        this.sections = new ArrayList<>();
        for (Section inputSection : (ArrayList<Section>) inputSections) {
            sections.add(inputSection);
        }
        this.items = in.createTypedArrayList(GroceryListItem.CREATOR);
    }

    public static final Creator<SortedGroceryList> CREATOR = new Creator<SortedGroceryList>() {
        @Override
        public SortedGroceryList createFromParcel(Parcel source) {
            return new SortedGroceryList(source);
        }

        @Override
        public SortedGroceryList[] newArray(int size) {
            return new SortedGroceryList[size];
        }
    };

    /**
     * Builds a plain-text dump: each section's title and item names between separator lines, then
     * every name in the flat items list.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("Grocery List By Sections\n")
                .append("______________\n");

        for (Section<GroceryListItem> section : sections) {

            sb.append(section.getTitle())
                    .append("\n")
                    .append("==========\n");

            for (GroceryListItem item : section.getItems()) {
                sb.append(item.name).append("\n");
            }

            sb.append("************\n");

        }

        sb.append("\n-------------\n")
                .append("Grocery List Items\n");

        for (GroceryListItem item : items) {
            sb.append(item.name).append("\n");
        }

        return sb.toString();

    }

}
