/*
 * Describes one database read against a Room table chosen by the entity class, and runs it on
 * demand. A Builder fills in type, clause, ordering, limit, raw SQL and a tag. getResultList picks
 * the DAO for queryClass, turns the fields into a SupportSQLiteQuery via toRoomSQLQuery and copies
 * the rows into resultList. setResult then stores the select, count or exists answer in an Intent
 * under the tag. The object is Parcelable, so it can be passed on with its fields and any cached
 * results.
 */
package com.mitefen.android.myrecipes.model.database;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.mitefen.android.application.AppDatabase;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.recipe.model.api.Image;
import com.mitefen.android.recipe.model.api.Ingredient;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.recipe.model.api.NutritionInfo;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;
import com.mitefen.android.recipe.model.api.RecipeVideo;
import com.mitefen.android.social.User;
import com.mitefen.android.social.UserSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * DatabaseQuery class which encapsulates our whole WHERE, ORDER and SELECT functionality by
 * chaining SQL queries and executing them on Room's native format.
 *
 * Adding further functionality can be achieved with adding more variables in the builder
 * and making sure they are passed to the constructor.
 *
 * @param <T> the queried entity type
 */
public class DatabaseQuery<T> implements Parcelable{
    /**
     * Selects which answer setResult puts into the Intent: the rows, their number, or whether any
     * exist.
     */
    private final static int TYPE_SELECT = 0;
    public final static int TYPE_COUNT = 1;
    private final static int TYPE_EXISTS = 2;

    /**
     * Implemented by each DAO that dataBaseDaoTyped can return; it takes a ready-made query and
     * returns all matching rows.
     */
    public interface DatabaseDao<T> {
        List<T> getResults(SupportSQLiteQuery query);
    }

    public int limit = 0;
    public String whereClause;
    public String orderBy;
    /**
     * Key under which setResult stores the answer in the Intent. It is a random UUID by default,
     * so separate queries write to separate extras.
     */
    public String tag;
    public Class<T> queryClass;
    public ArrayList<T> resultList;
    /**
     * -1 is the starting value; getCount computes its answer from a fresh query instead of reading
     * this field.
     */
    public int count = -1;
    public Boolean exists;
    public int type = TYPE_SELECT;
    /**
     * When non-empty, this is used as the whole SQL statement, and whereClause, orderBy and limit
     * are ignored.
     */
    public String rawSql;
    /**
     * When true, toRoomSQLQuery returns a plain SELECT * of the table without WHERE, ORDER BY or
     * LIMIT.
     */
    public boolean isMyRecipes;

    public DatabaseQuery(){
        tag = UUID.randomUUID().toString();
    }

    public static class Builder<T> {
        public int limit = 0;
        public String whereClause;
        public String orderBy;
        public String tag;
        public final Class<T> queryClass;
        public int type = TYPE_SELECT;
        public String rawSql;
        public boolean isMyRecipes;

        /**
         * The builder's own UUID tag replaces the one the DatabaseQuery constructor generates,
         * since build copies every field onto the new object.
         */
        public Builder(Class<T> runningClass){
            queryClass = runningClass;
            tag = UUID.randomUUID().toString();
        }

        public Builder withType(int type){
            this.type = type;
            return this;
        }

        public Builder withLimit(int limit){
            this.limit = limit;
            return this;
        }

        public Builder withWhereClause(String whereClause){
            this.whereClause = whereClause;
            return this;
        }

        public Builder withOrderBy(String orderBy){
            this.orderBy = orderBy;
            return this;
        }

        public Builder withTag(String tag){
            this.tag = tag;
            return this;
        }

        public Builder withRawSql(String rawSql){
            this.rawSql = rawSql;
            return this;
        }

        /**
         * buildInternal supplies the instance, so a subclass of Builder can return a subclass of
         * DatabaseQuery and still get every builder field copied onto it.
         */
        public final DatabaseQuery<T> build(){
            DatabaseQuery<T> query = buildInternal();
            query.type = this.type;
            query.limit = this.limit;
            query.whereClause = this.whereClause;
            query.orderBy = this.orderBy;
            query.tag = this.tag;
            query.queryClass = this.queryClass;
            query.rawSql = this.rawSql;
            query.isMyRecipes = this.isMyRecipes;
            return query;
        }

        public DatabaseQuery<T> buildInternal(){
            return new DatabaseQuery<>();
        }
    }

    public final int getType(){
        return this.type;
    }

    /**
     * With rawSql set, a null DAO result (including a missing DAO) makes the method return null
     * without touching resultList. Without rawSql, a missing DAO leaves the list empty. The result
     * is cached in resultList and also returned.
     */
    public ArrayList<T> getResultList(){
        List<T> myList = new ArrayList<>();
        DatabaseDao<?> database = dataBaseDaoTyped(this.queryClass);
        if(!TextUtils.isEmpty(this.rawSql)){
            List<T> rws = null;
            if(database != null){
                rws = (List<T>) database.getResults(toRoomSQLQuery(this.rawSql, isMyRecipes));
            }
            if(rws != null){
                myList.addAll(rws);
            }
            else{
                return null;
            }
        }
        else {
            if(database != null){
                myList = (List<T>) database.getResults(toRoomSQLQuery("", isMyRecipes));
            }
        }
        this.resultList = new ArrayList<>(myList);

        return this.resultList;
    }

    /**
     * Matches the exact class object, so a subclass of any mapped entity gets no DAO. Returns null
     * when the application database isn't available or the class is not one of those listed.
     */
    public final DatabaseDao<?> dataBaseDaoTyped(Class<T> clazz){
        AppDatabase appDatabase = MiteFenApplication.getINSTANCE().getAppDatabase();
        if(appDatabase == null) { return null; }

        if(clazz == UserSnapshot.class){
            return appDatabase.userSnapshotDao();
        }
        else if(clazz == User.class){
            return appDatabase.userDao();
        }
        else if(clazz == RecipeInfo.class){
            return appDatabase.recipeInfoDao();
        }
        else if(clazz == RecipeVideo.class){
            return appDatabase.recipeVideoDao();
        }
        else if(clazz == Image.class){
            return appDatabase.imageDao();
        }
        else if(clazz == GroceryListItem.class){
            return appDatabase.groceryListDao();
        }
        else if(clazz == IngredientInfo.class){
            return appDatabase.ingredientInfoDao();
        }
        else if(clazz == Folder.class){
            return appDatabase.folderDao();
        }
        else if(clazz == Ingredient.class){
            return appDatabase.ingredientDao();
        }
        else if(clazz == MyRecipes.class){
            return appDatabase.myRecipesDao();
        }
        else if(clazz == RecipeSnapshot.class){
            return appDatabase.recipeSnapshotDao();
        }
        else if(clazz == RecipeDetail.class){
            return appDatabase.recipeDetailsDao();
        }
        else if(clazz == NutritionInfo.class){
            return appDatabase.nutritionInfoDao();
        }

        return null;
    }

    /**
     * Runs the full select and counts the rows in memory rather than issuing COUNT(*); a null
     * result counts as 0.
     */
    public int getCount(){
        ArrayList<T> results = getResultList();
        return results == null ? 0 : results.size();
    }

    public boolean exists(){
        return getCount() > 0;
    }

    /**
     * The table name is the entity class's simple name. For RecipeInfo with whereClause "id = 3",
     * orderBy "name" and limit 10, this builds "SELECT * FROM RecipeInfo WHERE id = 3 ORDER BY
     * name LIMIT 10". A limit of 0 or less adds no LIMIT. A non-empty args string is used as the
     * query unchanged.
     */
    public SupportSQLiteQuery toRoomSQLQuery(String args, boolean isMyRecipes){
        SupportSQLiteQuery sq;
        if(TextUtils.isEmpty(args)){

            sq = new SimpleSQLiteQuery("SELECT * FROM " + this.queryClass.getSimpleName());

            // My Recipes queries skip the WHERE, ORDER BY and LIMIT clauses
            if(isMyRecipes){
                return sq;
            }

            if(!TextUtils.isEmpty(this.whereClause)){
                sq = new SimpleSQLiteQuery(sq.getSql() + " WHERE " + this.whereClause);
            }

            if(!TextUtils.isEmpty(this.orderBy)){
                sq = new SimpleSQLiteQuery(sq.getSql() + " ORDER BY " + this.orderBy);
            }

            if(this.limit > 0){
                sq = new SimpleSQLiteQuery(sq.getSql() + " LIMIT " + this.limit);
            }
        }
        else{
            sq = new SimpleSQLiteQuery(args);
        }

        return sq;
    }

    /**
     * Each type runs the query again, so this call performs a database read on the calling thread.
     * An unknown type leaves the Intent unchanged.
     */
    public void setResult(Intent intent){
        switch (getType()) {
            case TYPE_SELECT:
                intent.putExtra(this.tag, getResultList());
                break;
            case TYPE_COUNT:
                intent.putExtra(this.tag, getCount());
                break;
            case TYPE_EXISTS:
                intent.putExtra(this.tag, exists());
                break;
        }
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String getOrderBy(){
        return orderBy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. queryClass is read
     * before resultList because its class loader is needed to restore that list.
     */
    public DatabaseQuery(Parcel in) {
        limit = in.readInt();
        whereClause = in.readString();
        orderBy = in.readString();
        queryClass = (Class<T>) in.readSerializable();
        tag = in.readString();
        resultList = new ArrayList<>();
        in.readList(resultList, queryClass.getClassLoader());
        count = in.readInt();
        exists = (Boolean) in.readValue(Boolean.class.getClassLoader());
        type = in.readInt();
        rawSql = in.readString();
        isMyRecipes = (Boolean) in.readValue(Boolean.class.getClassLoader());

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(limit);
        dest.writeString(whereClause);
        dest.writeString(orderBy);
        dest.writeSerializable(queryClass);
        dest.writeString(tag);
        dest.writeList(resultList);
        dest.writeInt(count);
        dest.writeValue(exists);
        dest.writeInt(type);
        dest.writeString(rawSql);
        dest.writeValue(isMyRecipes);
        
    }

    public static final Parcelable.Creator<DatabaseQuery> CREATOR
            = new Parcelable.Creator<DatabaseQuery>() {
        public DatabaseQuery createFromParcel(Parcel in) {
            return new DatabaseQuery(in);
        }

        public DatabaseQuery[] newArray(int size) {
            return new DatabaseQuery[size];
        }
    };
}
