/*
 * Joins a list of predicates into one SQL condition string, placing the operation word between the
 * SQL of each non-null predicate. The string is built once in the constructor and kept in sql,
 * which toSql returns. Parceling carries only the operation and that string, so a copy read back
 * still gives the same SQL without its predicate list.
 */
package com.mitefen.android.myrecipes.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ArrayPredicate implements Predicate {
    public final String operation;
    public final List<Predicate> predicateList;
    public final String sql;

    public ArrayPredicate(List<Predicate> predicateList, String operation){
        this.predicateList = predicateList;
        this.operation = operation;
        this.sql = buildSql();
    }

    /**
     * Skips null entries, so [A, null, B] with AND gives "A AND B", and an empty or all-null list
     * gives an empty string. No parentheses are added. Needs predicateList, which is null on an
     * instance read from a parcel.
     */
    public final String buildSql(){
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for(int i = 0; i < predicateList.size(); i++){
            Predicate predicate = predicateList.get(i);
            if(predicate != null){
                if(!first){
                    sb.append(" ");
                    sb.append(operation);
                    sb.append(" ");
                }
                first = false;
                sb.append(predicate.toSql());
            }

        }

        return sb.toString();
    }

    @Override
    public String toSql() {
        return this.sql;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.operation);
        dest.writeString(this.sql);
    }

    private ArrayPredicate(Parcel in){
        predicateList = null;
        this.operation = in.readString();
        this.sql = in.readString();
    }
    public static final Parcelable.Creator<ArrayPredicate> CREATOR
            = new Parcelable.Creator<ArrayPredicate>() {
        public ArrayPredicate createFromParcel(Parcel in) {
            return new ArrayPredicate(in);
        }

        public ArrayPredicate[] newArray(int size) {
            return new ArrayPredicate[size];
        }
    };
}
