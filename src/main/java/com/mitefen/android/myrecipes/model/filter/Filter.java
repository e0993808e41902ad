/*
 * Holds one filter's title, its predicate and its checked state, and writes all three to a Parcel
 * and reads them back in the same order.
 */
package com.mitefen.android.myrecipes.model.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mitefen.android.R;
import com.mitefen.android.myrecipes.model.database.Predicate;

/**
 * One row of the My Recipes filter drawer: a title, the predicate it applies and whether it is
 * checked. Two filters are equal when their titles and SQL are.
 */
public class Filter implements Parcelable {

    public final String title;
    public final Predicate predicate;
    public boolean isChecked = false;

    public Filter(String title, Predicate predicate) {
        this.title = title;
        this.predicate = predicate;
    }

    public String getTitle() {
        return title;
    }

    public Predicate getPredicate() {
        return predicate;
    }

    public int getViewType() {
        return R.id.filter_list_item;
    }

    @Override
    public boolean equals(Object o) {
        // isChecked is ignored. Predicates are compared by their SQL text, so two different
        // Predicate objects that give the same fragment are equal, and two null predicates are
        // equal too.
        if (!(o instanceof Filter)) return false;
        Filter that = (Filter) o;
        return TextUtils.equals(title, that.title)
                && TextUtils.equals(predicate != null ? predicate.toSql() : null, that.predicate != null ? that.predicate.toSql() : null);
    }

    @Override
    public int hashCode() {
        // Only the title is hashed; equal filters always have equal titles, so this agrees with
        // equals.
        return title != null ? title.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (title, predicate, flag) must match the read order in the Parcel
        // constructor.
        dest.writeString(title);
        dest.writeParcelable(predicate, flags);
        // The boolean is sent as the byte 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
    }

    public Filter(Parcel in) {
        title = in.readString();
        // Predicate's class loader is used to find the concrete predicate class written by
        // writeParcelable.
        predicate = in.readParcelable(Predicate.class.getClassLoader());
        isChecked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
