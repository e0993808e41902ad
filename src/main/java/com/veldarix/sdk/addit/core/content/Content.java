/*
 * An immutable, parcelable record of one delivered piece of content: ids, message text, image,
 * type, a source tag and a list of AddToListItem entries. The two factories set the source to
 * "deeplink" or "payload", and isPayload tests for the latter. deliver, deliverTo and dismiss hand
 * the object to ContentTracker.
 */
package com.veldarix.sdk.addit.core.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldarix.sdk.addit.internal.content.ContentTracker;

import java.util.List;

public class Content implements Parcelable {

    private final String payloadId;
    private final String message;
    private final String image;
    private final int type;
    private final String source;

    private final List<AddToListItem> payload;

    /**
     * Creates a Content object whose source is a deeplink.
     */
    public static Content createDeeplinkContent(String payloadId, String message, String image,
                                                int type, List<AddToListItem> payload) {
        // The source strings must match the literal that isPayload compares against.
        return new Content(payloadId, message, image, type, "deeplink", payload);
    }

    /**
     * Creates a Content object whose source is a payload.
     */
    public static Content createPayloadContent(String payloadId, String message, String image,
                                                int type, List<AddToListItem> payload) {
        return new Content(payloadId, message, image, type, "payload", payload);
    }

    private Content(Parcel in) {
        this.payloadId = in.readString();
        this.message = in.readString();
        this.image = in.readString();
        this.type = in.readInt();
        this.source = in.readString();
        // Fields are read in exactly the order writeToParcel writes them, and a payload list
        // written as null comes back null.
        this.payload = in.createTypedArrayList(AddToListItem.CREATOR);
    }

    /**
     * Unlike the factories, this accepts any source string, and isPayload needs it to be non-null.
     */
    public Content(String payloadId, String message, String image,
                   int type, String source, List<AddToListItem> payload) {
        this.payloadId = payloadId;
        this.message = message;
        this.image = image;
        this.type = type;
        this.source = source;
        // The list is stored as given, so later changes by the caller show through getPayload.
        this.payload = payload;
    }

    public void deliver() {
        ContentTracker.trackDelivered(this);
    }

    public void deliverTo(String listId) {
        ContentTracker.trackDeliveredTo(this, listId);
    }

    public void dismiss() {
        ContentTracker.trackDismissed(this);
    }

    public String getPayloadId() {
        return payloadId;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSource() {
        return source;
    }

    public boolean isPayload() {
        // The comparison is case-sensitive, so any source other than exactly "payload", such as
        // "deeplink", gives false.
        return source.equals("payload");
    }

    public List<AddToListItem> getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "Content{" +
                "payloadId='" + payloadId + '\'' +
                ", message='" + message + '\'' +
                ", image='" + image + '\'' +
                ", type=" + type +
                ", source='" + source + '\'' +
                ", payload=" + payload +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payloadId);
        dest.writeString(message);
        dest.writeString(image);
        dest.writeInt(type);
        dest.writeString(source);
        // writeTypedList flattens each AddToListItem through its own parcel writer, matching
        // createTypedArrayList with CREATOR on the read side.
        dest.writeTypedList(payload);
    }

    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
}
