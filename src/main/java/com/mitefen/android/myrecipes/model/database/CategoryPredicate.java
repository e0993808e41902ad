package com.mitefen.android.myrecipes.model.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Matches one category by equality. The constructor fills the %1$s placeholder, so query then
 * holds the final SQL.
 */
public class CategoryPredicate implements Predicate {
    public String query = "Category = '%1$s'";

    @Override
    public String toSql() {
        return query;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // predicate type marker, skipped again by CREATOR
        dest.writeInt(1);
        // The marker must be written before the query, because CREATOR reads and discards one int
        // before the string.
        dest.writeString(this.query);
    }

    private CategoryPredicate(Parcel in){
        this.query = in.readString();
    }
    public static final Parcelable.Creator<CategoryPredicate> CREATOR
            = new Parcelable.Creator<CategoryPredicate>() {
        public CategoryPredicate createFromParcel(Parcel in) {
            in.readInt(); // skip the type marker written by writeToParcel
            return new CategoryPredicate(in);
        }

        public CategoryPredicate[] newArray(int size) {
            return new CategoryPredicate[size];
        }
    };

    /**
     * For example, "Mom's" gives "Category = 'Mom''s'".
     */
    public CategoryPredicate(String category){
        // escape single quotes so the category stays inside the SQL literal
        this.query = String.format(this.query, category != null ? category.replace("'", "''") : null);
    }
}
