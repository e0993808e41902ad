/*
 * Folder stores a recipe folder in the Room "folder" table, is filled from API JSON by Gson
 * through its exposed fields, and is Parcelable so it can travel inside Android intents and
 * bundles. The static helpers reach the database through the application singleton's folder DAO.
 * updateOrCreate looks the folder up by id: a new folder is inserted with its reserved flag
 * computed and an "AddedFolder" broadcast is sent, while an existing row gets only its name,
 * last-viewed date and downloaded flag rewritten. The nested DAO holds the queries, and its list
 * queries put the reserved folders first.
 */
package com.mitefen.android.myrecipes.model.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Dao;
import androidx.room.Entity;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseRoomItem;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Represents a folder object in the MiteFen API.
 */
@Entity(tableName = "folder", primaryKeys = {"id"})
public class Folder extends BaseRoomItem<Folder> implements Parcelable {

    @Expose
    @SerializedName("Name")
    public String name;

    @Expose
    @SerializedName("FolderID")
    @NonNull
    public String id;

    @Expose
    @SerializedName("LastViewedDate")
    @ColumnInfo(name = "lastViewedDate")
    public DateTime lastViewedDate;

    @Expose
    @SerializedName("IsDownloaded")
    @ColumnInfo(name = "isDownloaded")
    public boolean isDownloaded = false;

    // Not exposed to Gson, so it is never read from the API; updateOrCreate sets it only when
    // inserting a new folder.
    @ColumnInfo(name = "isReserved")
    public boolean isReserved = false;

    @Expose
    @SerializedName("Count")
    public int downloadedRecipeCount;

    public Folder() {
    }

    // Matches the name exactly and returns null when no row has that name.
    public static Folder findInDatabase(String name) {
        return MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().getFolderByName(name);
    }

    public static Folder findInDatabaseById(String id) {
        return MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().getFolderById(id);
    }

    // Returns null for a null newFolder. When the id already exists, newName must be non-null
    // because isEmpty is called on it.
    public static Folder updateOrCreate(Folder newFolder, String newName) {
        Folder existingFolder;
        if (newFolder == null) {
            return null;
        }
        existingFolder = Folder.findInDatabaseById(newFolder.id);
        if (existingFolder == null) {
            // The reserved flag is derived only here on insert; the update branch keeps whatever
            // value is already stored.
            newFolder.isReserved = Folder.isReserved(newFolder.name);
            MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().insertFolder(newFolder);

            // The broadcast is sent only for newly inserted folders, never for updates.
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesJobIntentService.MyRecipesIntentBuilder("AddedFolder")
                    .setFolder(newFolder).build());

            return newFolder;
        } else {
            existingFolder.id = newFolder.id;
            // An empty newName keeps the incoming name: with newName "" and an incoming name of
            // "Soups" the result is "Soups", and with newName "Dinner" it is "Dinner".
            existingFolder.name = newName.isEmpty() ? newFolder.name : newName;
            existingFolder.lastViewedDate = newFolder.lastViewedDate;
            existingFolder.isDownloaded = newFolder.isDownloaded;
            // Only name, lastViewedDate and isDownloaded are written, so the stored isReserved and
            // downloadedRecipeCount stay unchanged.
            MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().updateName(existingFolder.name, existingFolder.lastViewedDate, existingFolder.isDownloaded, existingFolder.id);
            return existingFolder;
        }
    }

    public Folder(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Three of the reserved names map to localized display strings; "Made", "Grocery List" and
        // user folders show their raw name.
        switch (name) {
            case "Added":
                return MiteFenApplication.getINSTANCE().getString(R.string.added_tag_display_name);
            case "Favorites":
                return MiteFenApplication.getINSTANCE().getString(R.string.favorites_tag_display_name);
            case "Try":
                return MiteFenApplication.getINSTANCE().getString(R.string.try_tag_display_name);
            default:
                return name;
        }
    }

    // The match is exact and case-sensitive, so "favorites" is not reserved. A null or empty name
    // returns false.
    public static boolean isReserved(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        switch (name) {
            case "Added":
            case "Favorites":
            case "Try":
            case "Made":
            case "Grocery List":
                return true;
            default:
                return false;
        }
    }

    // Returns an error message string or null when the name is valid; for example, "Soup & Salad"
    // matches the pattern and is rejected.
    public static String validateName(String name) {
        if (TextUtils.isEmpty(name)) {
            return MiteFenApplication.getINSTANCE().getString(R.string.add_folder_name_required);
        }
        if (name.matches(".*[&/].*")) {
            return MiteFenApplication.getINSTANCE().getString(R.string.invalid_folder_name);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.id);
        // -1 stands for a null date, and the constructor below maps it back to null.
        dest.writeLong(this.lastViewedDate != null ? this.lastViewedDate.getMillis() : -1);
        dest.writeByte(this.isDownloaded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isReserved ? (byte) 1 : (byte) 0);
        dest.writeInt(this.downloadedRecipeCount);
    }

    // The fields must be read in exactly the order writeToParcel writes them, so any change to one
    // method has to be mirrored in the other.
    public Folder(Parcel in) {
        this.name = in.readString();
        this.id = in.readString();
        long tmpLastViewedDate = in.readLong();
        this.lastViewedDate = tmpLastViewedDate == -1 ? null : new DateTime(tmpLastViewedDate);
        this.isDownloaded = in.readByte() != 0;
        this.isReserved = in.readByte() != 0;
        this.downloadedRecipeCount = in.readInt();
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel source) {
            return new Folder(source);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    @Dao
    public interface FolderDao extends DatabaseQuery.DatabaseDao<Folder> {

        /**
         * The order is Added, Favorites, Try, Recommendations, then every other folder; no order
         * is set among the others.
         */
        @Query("SELECT * FROM folder ORDER BY" +
                " CASE WHEN name = 'Added' THEN 1 WHEN name = 'Favorites' THEN 2 WHEN name = 'Try' THEN 3 WHEN name = 'Recommendations' THEN 4 ELSE 5 END ASC")
        List<Folder> getAllFolders();

        /**
         * Recommendations is filtered out here, so the CASE value 4 never applies in this query.
         */
        @Query("SELECT * FROM folder WHERE name != 'Recommendations' ORDER BY" +
                " CASE WHEN name = 'Added' THEN 1 WHEN name = 'Favorites' THEN 2 WHEN name = 'Try' THEN 3 WHEN name = 'Recommendations' THEN 4 ELSE 5 END ASC")
        List<Folder> getAllFoldersForEdit();

        @Query("SELECT * FROM folder WHERE name = :name")
        Folder getFolderByName(String name);

        @Query("SELECT * FROM folder WHERE id = :folderId")
        Folder getFolderById(String folderId);

        @Query("SELECT * FROM folder WHERE isDownloaded = 0 LIMIT 1")
        Folder getFirstFolderNotYetDownloaded();

        @Query("SELECT count(*) FROM folder WHERE isDownloaded = 0")
        int getFoldersNeedingDownloadCount();

        /**
         * The join is on the folder name rather than the id, so renaming a folder breaks the link
         * unless MyRecipes.folderName is changed too.
         */
        @Query("SELECT folder.* FROM folder INNER JOIN MyRecipes ON folder.name = MyRecipes.folderName WHERE MyRecipes.recipeId = :recipeId")
        List<Folder> getFoldersContainingRecipe(int recipeId);

        /**
         * REPLACE overwrites any row that already has the same primary key id.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertFolder(Folder folder);

        /**
         * Despite its name, this also sets lastViewedDate and isDownloaded for the row with the
         * given id.
         */
        @Query("UPDATE folder SET name = :name, lastViewedDate = :lastViewedDate, isDownloaded = :isDownloaded WHERE id = :id")
        void updateName(String name, DateTime lastViewedDate, boolean isDownloaded, String id);

        @Query("DELETE FROM folder")
        void delete();

        @Query("DELETE FROM folder WHERE name = :name")
        void deleteByFolderName(String name);

        @Query("DELETE FROM folder WHERE id = :folderId")
        void deleteByFolderId(String folderId);

    }
}
