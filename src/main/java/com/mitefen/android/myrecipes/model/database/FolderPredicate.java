/*
 * Builds an SQL condition matching rows whose folderName equals a given folder's name. When the
 * folder object lacks a name, it fetches the folder from the database by id.
 */
package com.mitefen.android.myrecipes.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.myrecipes.model.api.Folder;

public class FolderPredicate implements Predicate {
    public String query = "folderName = '%1$s'";
    public String folderName = "";

    public FolderPredicate(Folder folder){
        // folder itself must be non-null. If the lookup finds nothing or the name is still null,
        // query keeps its unformatted template.
        if(folder.name == null){
            folder = Folder.findInDatabaseById(folder.id);
        }
        if(folder != null && folder.name != null) {
            this.query = String.format(this.query, cleanFolderName(folder.name));
        }
    }

    // escapes single quotes for use inside an SQL string literal
    public final String cleanFolderName(String name){
        // Doubles each single quote so the name stays one SQL string literal: O'Brien becomes
        // O''Brien.
        if(name.contains("'")){
            name = name.replace("'", "''");
        }
        return name;
    }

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
        dest.writeInt(2);
        // Only the formatted query string follows the marker, and that string is all toSql needs.
        dest.writeString(this.query);
    }

    private FolderPredicate(Parcel in){
        this.query = in.readString();
    }
    public static final Parcelable.Creator<FolderPredicate> CREATOR
            = new Parcelable.Creator<FolderPredicate>() {
        public FolderPredicate createFromParcel(Parcel in) {
            in.readInt(); // skip the type marker written by writeToParcel
            return new FolderPredicate(in);
        }

        public FolderPredicate[] newArray(int size) {
            return new FolderPredicate[size];
        }
    };
}
