/*
 * Models a private note on a recipe, mapped to and from JSON by Gson field names and passed
 * between Android components as a Parcelable. The two-argument constructor fills in a random GUID,
 * a local creation time, a UTC timestamp string and the current user id, while the no-argument one
 * leaves every field at its default. compareTo orders notes newest first by creationDate.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.application.Preferences;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.ISODateTimeFormat;

public class PrivateNote implements Comparable<PrivateNote>, Parcelable {

    @Expose
    @SerializedName("ID")
    public int id;
    @Expose
    @SerializedName("Notes")
    public String notes;
    @Expose
    @SerializedName("People")
    private String people;
    @Expose
    @SerializedName("Date")
    private String date;
    @Expose
    @SerializedName("Variations")
    private String variations;
    @Expose
    @SerializedName("RecipeID")
    private int recipeId;
    @SerializedName("UserID")
    private int userId;
    @Expose
    @SerializedName("GUID")
    private String guid;
    @Expose
    @SerializedName("CreationDate")
    public DateTime creationDate;   // Date/time of the note's creation, used for ordering.

    /**
     * The id parameter is stored as recipeId; the note's own id stays 0.
     */
    public PrivateNote(int id, String notes) {
        this.notes = notes;
        guid = UUID.randomUUID().toString();
        // Uses the device's default zone, while date on the next line is printed in UTC, so the
        // two can show different clock times.
        creationDate = LocalDate.now().toDateTimeAtCurrentTime();
        date = ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC).print(DateTime.now());
        recipeId = id;
        userId = Preferences.INSTANCE.getUserId();
    }

    /**
     * Used for sort comparing.
     *
     * @param note The compared note
     * @return Order type of two different notes
     */
    @Override
    public int compareTo(PrivateNote note) {

        // Compares the other note to this one, so the order is descending: a note created at 11:00
        // sorts before one created at 10:00. A null creationDate on either side throws
        // NullPointerException.
        return note.creationDate.compareTo(creationDate);
    }

    //region Parcelable
    public PrivateNote() {

    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeString(notes);
        dest.writeString(people);
        dest.writeString(date);
        dest.writeString(variations);
        dest.writeInt(recipeId);
        dest.writeInt(userId);
        dest.writeString(guid);
        // -1 marks a null creationDate; a time exactly one millisecond before the epoch would also
        // read back as null.
        dest.writeLong(creationDate != null ? creationDate.getMillis() : -1);
    }

    public PrivateNote(Parcel in) {

        id = in.readInt();
        notes = in.readString();
        people = in.readString();
        date = in.readString();
        variations = in.readString();
        recipeId = in.readInt();
        userId = in.readInt();
        guid = in.readString();
        long tmpCreationDate = in.readLong();
        // Rebuilt in the default time zone, so a zone set on the original DateTime is not kept.
        creationDate = tmpCreationDate != -1 ? new DateTime(tmpCreationDate) : null;
    }

    public static final Parcelable.Creator<PrivateNote> CREATOR = new Parcelable.Creator<PrivateNote>() {
        public PrivateNote createFromParcel(Parcel source) {

            return new PrivateNote(source);
        }

        public PrivateNote[] newArray(int size) {

            return new PrivateNote[size];
        }
    };
    //endregion Parcelable
}
