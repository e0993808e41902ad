/*
 * Collects one page of private notes with its reported count and parcels both. count is taken as
 * given and never checked against the list size.
 */
package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Object used to parse retrieved private notes.
 */
public class PrivateNoteResults implements Parcelable {

    @Expose
    @SerializedName("Results")
    public List<PrivateNote> notes;
    @Expose
    @SerializedName("ResultCount")
    public int count;

    //region Parcelable
    public PrivateNoteResults() {

    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(count);
        // Each note is written through PrivateNote.writeToParcel; a null list is written as a null
        // marker and createTypedArrayList reads it back as null.
        dest.writeTypedList(notes);
    }

    public PrivateNoteResults(Parcel in) {

        count = in.readInt();
        // Read after count, in the same order writeToParcel used.
        notes = in.createTypedArrayList(PrivateNote.CREATOR);
    }

    public static final Parcelable.Creator<PrivateNoteResults> CREATOR = new Parcelable.Creator<PrivateNoteResults>() {
        public PrivateNoteResults createFromParcel(Parcel source) {

            return new PrivateNoteResults(source);
        }

        public PrivateNoteResults[] newArray(int size) {

            return new PrivateNoteResults[size];
        }
    };
    //endregion Parcelable
}
