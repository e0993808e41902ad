/*
 * Response model for the log POST, which Gson fills from JSON keys such as "ID" and "Notes" and
 * which can travel through a Parcel between Android components. When Gson is set to require it,
 * only @Expose fields take part. The Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.mitefen.android.util.logging;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class ServerLogConfirmation implements Parcelable {

    /**
     * Default constructor
     */
    public ServerLogConfirmation() {
        // This no-argument constructor lets Gson create an instance before it sets the fields.
        super();
    }

    @Expose
    @SerializedName("APIKey")
    private String apiKey;


    @Expose
    @SerializedName("HTTPMethod")
    private String httpMethod;

    @Expose
    @SerializedName("ID")
    private long id;


    @Expose
    @SerializedName("Model")
    private String model;

    @Expose
    @SerializedName("Notes")
    private String loggedMessage;

    @Expose
    @SerializedName("ObjectID")
    private long objectId;

    @Expose
    @SerializedName("TimeStamp")
    private DateTime timeStamp;

    @Expose
    @SerializedName("Type")
    private String type;

    @Expose
    @SerializedName("UserID")
    private long userId;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing either order
     * corrupts every field after the change.
     */
    public ServerLogConfirmation(Parcel in) {
        super();
        this.id = in.readLong();
        this.type = in.readString();
        this.model = in.readString();
        this.objectId = in.readLong();
        this.userId = in.readLong();
        this.httpMethod = in.readString();
        this.apiKey = in.readString();
        // Joda DateTime is Serializable, so it goes through writeSerializable and
        // readSerializable, and a null timeStamp round-trips as null.
        this.timeStamp = (DateTime) in.readSerializable();
        this.loggedMessage = in.readString();
    }

    public static final Creator<ServerLogConfirmation> CREATOR = new Creator<ServerLogConfirmation>() {

        @Override
        public ServerLogConfirmation createFromParcel(Parcel in) {
            return new ServerLogConfirmation(in);
        }

        @Override
        public ServerLogConfirmation[] newArray(int size) {
            return new ServerLogConfirmation[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(type);
        dest.writeString(model);
        dest.writeLong(objectId);
        dest.writeLong(userId);
        dest.writeString(httpMethod);
        dest.writeString(apiKey);
        dest.writeSerializable(timeStamp);
        dest.writeString(loggedMessage);
    }
}
