/*
 * Change-log event for a folder that was added elsewhere. Consuming it starts the job that creates
 * the folder on this device; validation and parceling of the folder come from
 * MyRecipesFolderChangeLogEvent.
 */
package com.mitefen.android.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;

public class MyRecipesFolderAddedChangeLogEvent extends MyRecipesFolderChangeLogEvent
{

    public MyRecipesFolderAddedChangeLogEvent()
    {
    }

    public MyRecipesFolderAddedChangeLogEvent(Parcel in)
    {
        super(in);
    }

    @Override
    public void consume()
    {
        // Runs the inherited consume first; neither parent class here overrides the no-op in
        // ChangeLogEvent.
        super.consume();

        // Passes the whole folder object, whose name and id isValid has already required to be
        // non-empty.
        MyRecipesJobIntentService.startServiceToAddNewFolderToDevice(this.folder);
    }

    public static final Creator<MyRecipesFolderAddedChangeLogEvent> CREATOR = new Parcelable.Creator<MyRecipesFolderAddedChangeLogEvent>()
    {
        @Override
        public MyRecipesFolderAddedChangeLogEvent createFromParcel(Parcel source)
        {
            return new MyRecipesFolderAddedChangeLogEvent(source);
        }

        @Override
        public MyRecipesFolderAddedChangeLogEvent[] newArray(int size)
        {
            return new MyRecipesFolderAddedChangeLogEvent[size];
        }
    };
}
