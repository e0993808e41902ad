/*
 * Combines two predicates with an operation word into one SQL condition, recomputed on each toSql
 * call. Either side may be null. Parceling writes a type marker followed by both nested
 * predicates, so a tree of predicates can travel through a parcel.
 */
package com.mitefen.android.myrecipes.model.database;

import android.os.Parcel;
import android.os.Parcelable;

public class CompoundPredicate implements Predicate, Parcelable {
    public final Predicate firstPredicate;
    public final String operation;
    public final Predicate secondPredicate;

    public CompoundPredicate(Predicate firstPredicate, String operation, Predicate secondPredicate){
        this.firstPredicate = firstPredicate;
        this.operation = operation;
        this.secondPredicate = secondPredicate;
    }

    @Override
    public String toSql() {
        // With both sides present the result is wrapped in parentheses, e.g. "(Category = 'Soup'
        // OR folderName = 'Mains')". With one side missing, the other's SQL is returned unwrapped,
        // and with neither an empty string.
        String query;
        if(this.firstPredicate != null && this.secondPredicate != null) {
            query = "(" + this.firstPredicate.toSql() + " " + this.operation + " " + this.secondPredicate.toSql() + ")";
        }
        else if(this.firstPredicate != null){
            query = this.firstPredicate.toSql();
        }
        else if(this.secondPredicate != null) {
            query = this.secondPredicate.toSql();
        }
        else {
            query = "";
        }

        return query;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // predicate type marker, skipped again by CREATOR
        dest.writeInt(4);
        dest.writeParcelable(this.firstPredicate, 0);
        dest.writeString(this.operation);
        dest.writeParcelable(this.secondPredicate, 0);
    }

    private CompoundPredicate(Parcel in){
        // Reads in the order writeToParcel wrote, after CREATOR has consumed the marker; the
        // nested predicates are restored through their own CREATORs.
        this.firstPredicate = in.readParcelable(Predicate.class.getClassLoader());
        this.operation = in.readString();
        this.secondPredicate = in.readParcelable(Predicate.class.getClassLoader());
    }
    public static final Parcelable.Creator<CompoundPredicate> CREATOR
            = new Parcelable.Creator<CompoundPredicate>() {
        public CompoundPredicate createFromParcel(Parcel in) {
            in.readInt(); // skip the type marker written by writeToParcel
            return new CompoundPredicate(in);
        }

        public CompoundPredicate[] newArray(int size) {
            return new CompoundPredicate[size];
        }
    };
}
