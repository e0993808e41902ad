package com.mitefen.android.myrecipes.model.database;

import android.os.Parcelable;

/**
 * One condition of a My Recipes database query, written as an SQL WHERE fragment.
 */
public interface Predicate extends Parcelable {
    String toSql();
}
