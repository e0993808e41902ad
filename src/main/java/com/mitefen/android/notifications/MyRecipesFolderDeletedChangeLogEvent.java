/*
 * Change-log event for a folder that was deleted elsewhere. Consuming it starts the job that
 * removes the folder with the same name from this device.
 */
package com.mitefen.android.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;

public class MyRecipesFolderDeletedChangeLogEvent extends MyRecipesFolderChangeLogEvent
{

    public MyRecipesFolderDeletedChangeLogEvent()
    {
    }

    public MyRecipesFolderDeletedChangeLogEvent(Parcel in)
    {
        super(in);
    }

    @Override
    public void consume()
    {
        // Only the folder name is passed. This relies on the job service skipping events that fail
        // isValid, which ensures the folder is non-null and its name is non-empty before consume
        // runs.
        MyRecipesJobIntentService.startServiceToRemoveFolderFromDevice(this.folder.name);
    }

    public static final Parcelable.Creator<MyRecipesFolderDeletedChangeLogEvent> CREATOR = new Parcelable.Creator<MyRecipesFolderDeletedChangeLogEvent>()
    {
        @Override
        public MyRecipesFolderDeletedChangeLogEvent createFromParcel(Parcel source)
        {
            return new MyRecipesFolderDeletedChangeLogEvent(source);
        }

        @Override
        public MyRecipesFolderDeletedChangeLogEvent[] newArray(int size)
        {
            return new MyRecipesFolderDeletedChangeLogEvent[size];
        }
    };
}
