/*
 * Shared base for change-log events that carry a folder. It adds the "Folder" payload, writes it
 * to the Parcel after the base fields, and makes validity depend on that folder instead of on the
 * event type.
 */
package com.mitefen.android.notifications;

import android.os.Parcel;
import android.text.TextUtils;

import com.mitefen.android.myrecipes.model.api.Folder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class MyRecipesFolderChangeLogEvent extends ChangeLogEvent
{
    @Expose
    @SerializedName("Folder")
    public Folder folder;

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // Written after the base fields, so the Parcel constructor has to read it after super(in).
        dest.writeParcelable(this.folder, 0);
    }

    public MyRecipesFolderChangeLogEvent() {}

    public MyRecipesFolderChangeLogEvent(Parcel in)
    {
        super(in);
        this.folder = in.readParcelable(Folder.class.getClassLoader());
    }

    @Override
    public boolean isValid() {
        // Overrides the base check without calling it. An event is valid only if it has a folder
        // with a non-empty name and a non-empty id; the job service checks the type separately.
        return this.folder != null && !TextUtils.isEmpty(this.folder.name) && !TextUtils.isEmpty(this.folder.id);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }



}
