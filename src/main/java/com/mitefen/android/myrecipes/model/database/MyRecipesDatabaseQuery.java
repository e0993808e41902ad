/*
 * Extends the generic database query so that queries for recipes and folders are joined through
 * the MyRecipes link table. For RecipeDetail and Folder, toRoomSQLQuery takes the SQL text of the
 * base query and appends two inner joins, an optional WHERE from getWhereClause, a GROUP BY and an
 * optional ORDER BY from getOrderBy. Any other class gets the base query unchanged. Instances come
 * from the nested Builder, whose buildInternal supplies this subclass, or from a Parcel through
 * CREATOR.
 */
package com.mitefen.android.myrecipes.model.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.recipe.model.api.RecipeDetail;

public class MyRecipesDatabaseQuery<T> extends DatabaseQuery<T> {

    /**
     * Rebuilds queries from a Parcel through the private Parcel constructor, which hands the
     * reading to the base class.
     */
    public static final Parcelable.Creator<MyRecipesDatabaseQuery>
            CREATOR =
            new Parcelable.Creator<MyRecipesDatabaseQuery>() {
                @Override
                public MyRecipesDatabaseQuery createFromParcel(Parcel source) {
                    return new MyRecipesDatabaseQuery(source);
                }

                @Override
                public MyRecipesDatabaseQuery[] newArray(int size) {
                    return new MyRecipesDatabaseQuery[size];
                }
            };

    private MyRecipesDatabaseQuery() {
        super();
    }

    @Override
    public SupportSQLiteQuery toRoomSQLQuery(String databaseName, boolean useColumnNames) {
        String queryString;
        SimpleSQLiteQuery supportSQLiteQuery;
        // Inner joins drop recipes that have no MyRecipes row, so only recipes filed in some
        // folder are returned. The joined folder is aliased MyFolders so where clauses can name it
        // the same way in both branches.
        if (queryClass == RecipeDetail.class) {
            // A recipe filed in two folders joins to two rows, and GROUP BY RecipeDetail.id folds
            // them back into one. A null or empty where or order string adds no clause.
            queryString = super.toRoomSQLQuery(databaseName, useColumnNames).getSql()
                    +
                    " INNER JOIN MyRecipes ON RecipeDetail.id = MyRecipes.recipeId" +
                    " INNER JOIN Folder AS MyFolders ON MyRecipes.folderName = MyFolders.name" +
                    (getWhereClause() == null || getWhereClause().isEmpty() ? "" : " WHERE " + getWhereClause()) +
                    " GROUP BY RecipeDetail.id" +
                    (getOrderBy() == null || getOrderBy().isEmpty() ? "" : " ORDER BY " + getOrderBy());

            supportSQLiteQuery = new SimpleSQLiteQuery(queryString);
            Log.e("TO SQL", ": " + supportSQLiteQuery.getSql());
            return supportSQLiteQuery;
        } else if (queryClass == Folder.class) {
            // Here the base table itself takes the MyFolders alias, and GROUP BY MyFolders.name
            // yields one row per folder however many recipes it holds. Folders with no recipes are
            // dropped by the inner joins.
            queryString = super.toRoomSQLQuery(databaseName, useColumnNames).getSql()
                    +
                    " AS MyFolders" +
                    " INNER JOIN MyRecipes ON MyRecipes.folderName = MyFolders.name" +
                    " INNER JOIN RecipeDetail ON RecipeDetail.id = MyRecipes.recipeId" +
                    (getWhereClause() == null || getWhereClause().isEmpty() ? "" : " WHERE " + getWhereClause()) +
                    " GROUP BY MyFolders.name" +
                    (getOrderBy() == null || getOrderBy().isEmpty() ? "" : " ORDER BY " + getOrderBy());

            return new SimpleSQLiteQuery(queryString);

        } else {
            // Other classes get the base query with no joins.
            return super.toRoomSQLQuery(databaseName, useColumnNames);
        }
    }

    private MyRecipesDatabaseQuery(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        // Returns 0, meaning the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public static class Builder<T> extends DatabaseQuery.Builder<T> {
        public Builder(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public DatabaseQuery<T> buildInternal() {
            return new MyRecipesDatabaseQuery<T>();
        }
    }
}
