/*
 * Change-log event for grocery list updates. Consuming it starts a grocery list sync with the
 * server, and because it adds no fields, parceling is handled entirely by the base class.
 */
package com.mitefen.android.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;

class GroceryListChangeLogEvent extends ChangeLogEvent
{

    public GroceryListChangeLogEvent() {
        // No-arg constructor.
    }

    @Override
    public void consume()
    {
        // ChangeLogJobIntentService calls this for only the first grocery event in each batch, so
        // repeated events trigger a single sync.
        GroceryListSyncJobIntentService.startServiceToSyncWithServer();
    }

    public GroceryListChangeLogEvent(Parcel source)
    {
        // Reads the base fields; this class writes nothing extra.
        super(source);
    }

    public static final Creator<GroceryListChangeLogEvent> CREATOR = new Parcelable.Creator<GroceryListChangeLogEvent>() {
        @Override
        public GroceryListChangeLogEvent createFromParcel(Parcel source)
        {
            return new GroceryListChangeLogEvent(source);
        }

        @Override
        public GroceryListChangeLogEvent[] newArray(int size)
        {
            return new GroceryListChangeLogEvent[size];
        }
    };
}
