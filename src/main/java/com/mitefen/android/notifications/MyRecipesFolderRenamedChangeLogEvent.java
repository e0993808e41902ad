/*
 * Change-log event for a folder renamed elsewhere. It adds the previous name, which is read from
 * JSON and appended to the Parcel after the folder. Validation requires both names, and consume
 * renames the device folder from the old name to the folder's current name.
 */
package com.mitefen.android.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyRecipesFolderRenamedChangeLogEvent extends MyRecipesFolderChangeLogEvent {

    /**
     * Name of the folder before the rename; folder.name holds the new one.
     */
    @Expose
    @SerializedName("OldFolderName")
    private String previousFolderName;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, after the base fields and the folder, matching the read order in the
        // Parcel constructor.
        dest.writeString(this.previousFolderName);
    }

    public MyRecipesFolderRenamedChangeLogEvent() {
    }

    public MyRecipesFolderRenamedChangeLogEvent(Parcel in) {
        super(in);
        this.previousFolderName = in.readString();
    }

    @Override
    public boolean isValid() {
        // Needs both names. For example, an empty OldFolderName makes the event invalid even if
        // the folder itself is complete.
        return super.isValid() && !TextUtils.isEmpty(this.previousFolderName);
    }

    @Override
    public void consume() {
        // With previousFolderName "Desserts" and folder.name "Sweets", the device folder named
        // "Desserts" is renamed to "Sweets".
        MyRecipesJobIntentService.startServiceToRenameFolderOnDevice(this.previousFolderName, this.folder.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MyRecipesFolderRenamedChangeLogEvent> CREATOR = new Parcelable.Creator<MyRecipesFolderRenamedChangeLogEvent>() {
        @Override
        public MyRecipesFolderRenamedChangeLogEvent createFromParcel(Parcel source) {
            return new MyRecipesFolderRenamedChangeLogEvent(source);
        }

        @Override
        public MyRecipesFolderRenamedChangeLogEvent[] newArray(int size) {
            return new MyRecipesFolderRenamedChangeLogEvent[size];
        }
    };
}
