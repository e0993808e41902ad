/*
 * Base type for the events in the server change log. Gson builds the right subclass from the
 * "EventType" value through the factory below, and ChangeLogJobIntentService then consumes events
 * oldest first, skipping those that fail isValid or whose initiator matches this device's id. Here
 * consume does nothing; subclasses override it to act on their payload. Parceling writes id, date,
 * type and initiator in that order, and subclasses append their own fields after calling super.
 */
package com.mitefen.android.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.network.gson.RuntimeTypeAdapterFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Base event of the server change log; subtypes are chosen by the "EventType" field.
 */
class ChangeLogEvent implements Parcelable
{
    /**
     * Maps each "EventType" value to the subclass Gson should build. The ten labels here match the
     * cases accepted by isValid, so adding an event type means updating both places.
     */
    public static final RuntimeTypeAdapterFactory<ChangeLogEvent> CHANGE_LOG_TYPE_FACTORY = RuntimeTypeAdapterFactory.of(ChangeLogEvent.class, "EventType")
            .registerSubtype(GroceryListChangeLogEvent.class, "groceryUpdated")
            .registerSubtype(MyRecipesFolderRenamedChangeLogEvent.class, "folderRenamed")
            .registerSubtype(MyRecipesFolderAddedChangeLogEvent.class, "folderAdded")
            .registerSubtype(MyRecipesFolderDeletedChangeLogEvent.class, "folderDeleted")
            .registerSubtype(MyRecipesFolderRecipeAddedChangeLogEvent.class, "folderRecipeAdded")
            .registerSubtype(MyRecipesFolderRecipeRemovedChangeLogEvent.class, "folderRecipeRemoved")
            .registerSubtype(IngredientsListChangeLogEvent.class, "ingredientsListUpdated")
            .registerSubtype(MyRecipesRecipeUpdatedChangeLogEvent.class, "recipeUpdated")
            .registerSubtype(ProExpiredChangeLogEvent.class, "proExpired")
            .registerSubtype(ProInitiatedChangeLogEvent.class, "proInitiated");

    @Expose
    @SerializedName("Id")
    public String id;
    /**
     * Private, and read or written only by the parceling code below.
     */
    @Expose
    @SerializedName("Date")
    private DateTime date;
    @Expose
    @SerializedName("EventType")
    public String type;
    @Expose
    @SerializedName("Initiator")
    public String initiator;


    public ChangeLogEvent() {
        // No-arg constructor.
    }

    public void consume() {
        // Subclasses should override this to take action based on the payload type.
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public boolean isValid() {
        // The type must be non-null here, because a switch on a null String throws
        // NullPointerException.
        switch (this.type) {
            case "groceryUpdated":
            case "proInitiated":
            case "folderRenamed":
            case "folderAdded":
            case "proExpired":
            case "folderRecipeRemoved":
            case "folderDeleted":
            case "recipeUpdated":
            case "ingredientsListUpdated":
            case "folderRecipeAdded":
                return true;
            default:
                return false;
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.id);
        // -1 stands for "no date", and the Parcel constructor turns it back into null.
        dest.writeLong(this.date != null ? this.date.getMillis() : -1);
        dest.writeString(this.type);
        dest.writeString(this.initiator);
    }


    /**
     * Fields must be read in exactly the order writeToParcel writes them: id, date, type, then
     * initiator.
     */
    public ChangeLogEvent(Parcel in)
    {
        this.id = in.readString();
        long date = in.readLong();
        this.date = date != -1 ? new DateTime(date) : null;
        this.type = in.readString();
        this.initiator = in.readString();
    }

    /**
     * Rebuilds only a plain ChangeLogEvent; each subclass declares its own CREATOR so that its
     * extra fields are restored.
     */
    public static final Creator<ChangeLogEvent> CREATOR = new Parcelable.Creator<ChangeLogEvent>() {
        @Override
        public ChangeLogEvent createFromParcel(Parcel in)
        {
            return new ChangeLogEvent(in);
        }

        @Override
        public ChangeLogEvent[] newArray(int size)
        {
            return new ChangeLogEvent[size];
        }
    };
}
