/*
 * Base type for inbox notifications deserialized by Gson. The runtime adapter factory reads each
 * entry's "MessageType" to choose the subclass. Subclasses set their list-item view type, and the
 * base view type marks a notification as unknown so isValid rejects it. The deeplink intent is
 * built lazily from the mobile URL, falling back to the web URL, and is cached after it is first
 * built. Parcelling writes and reads the JSON-backed fields in one fixed order, but not the cached
 * intent.
 */
package com.mitefen.android.social.inbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.gson.RuntimeTypeAdapterFactory;
import com.mitefen.android.util.intent.IntentParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Representation of an inbox notification. All
 * notifications should extend this base
 * class and specify their type.
 */
public class InboxNotification implements Parcelable {


    /**
     * The label registered for each subclass must match the backend's "MessageType" value. The
     * same key is also bound to the private type field.
     */
    public static final RuntimeTypeAdapterFactory<InboxNotification> INBOX_NOTIFICATION_RUNTIME_TYPE_ADAPTER_FACTORY = RuntimeTypeAdapterFactory.of(InboxNotification.class, "MessageType")
            .registerSubtype(SystemInboxNotification.class, "System")
            .registerSubtype(FriendInboxNotification.class, "Friend")
            .registerSubtype(FollowedInboxNotification.class, "FollowedYou")
            .registerSubtype(RecipeInboxNotification.class, "Recipe")
            .registerSubtype(RecipeSharedInboxNotification.class, "RecipeShare")
            .registerSubtype(RecipePhotoAddedInboxNotification.class, "RecipePhoto")
            .registerSubtype(RecipeRatingInboxNotification.class, "RecipeRating");


    @Expose
    @SerializedName("ID")
    public String id;


    @Expose
    @SerializedName("ActionText")
    public String actionText;


    @Expose
    @SerializedName("Seen")
    public boolean seen;


    @Expose
    @SerializedName("Date")
    public DateTime date;


    @Expose
    @SerializedName("MobileUrl")
    private String mobileUrl;


    @Expose
    @SerializedName("WebUrl")
    private String webUrl;


    @Expose
    @SerializedName("MessageType")
    private String type;


    /**
     * This caches the intent built by getDeeplinkIntent. It is not parcelled, so it is rebuilt
     * after a Parcel round trip.
     */
    public Intent deeplinkIntent;


    public InboxNotification() {
        super();
    }


    /**
     * Gets the appropriate intent to deeplink to the right page.
     * The intent is lazy created, meaning that it takes some time
     * to retrieve, so use it accordingly.
     *
     * @return an intent to an inbox notification deeplink
     */
    public Intent getDeeplinkIntent() {
        // The intent is built only when none is cached and at least one URL exists. A null parse
        // result is not cached, so the next call tries again.
        if (null == this.deeplinkIntent && !(null == this.mobileUrl && null == this.webUrl)) {
            if (null != this.mobileUrl) {
                this.deeplinkIntent = IntentParser.parseMiteFenUri(MiteFenApplication.getINSTANCE(),
                        Uri.parse(this.mobileUrl), "Inbox");
            }
            // The web URL is a fallback used when there is no mobile URL or it did not parse to an
            // intent. An empty web URL is skipped, while the mobile URL is only checked for null.
            if (null == this.deeplinkIntent && !TextUtils.isEmpty(this.webUrl)) {
                this.deeplinkIntent = IntentParser.parseMiteFenUri(MiteFenApplication.getINSTANCE(),
                        Uri.parse(this.webUrl), "Inbox");
            }
        }

        return this.deeplinkIntent;
    }


    /**
     * Defines if an inbox object is valid and should be displayed,
     * It needs to contain action text and have a specific view type.
     *
     * @return A boolean value specifying if the notification is valid
     */
    public boolean isValid() {
        boolean valid = true;

        /* remove invalid objects */
        if (getViewType() == R.id.inbox_notification_unknown_list_item ||
                TextUtils.isEmpty(this.actionText)) {
            valid = false;
        }

        return valid;
    }


    public int getViewType() {
        return R.id.inbox_notification_unknown_list_item;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.id);
        dest.writeString(this.actionText);
        // -1 stands for a null date, and the Parcel constructor maps it back to null.
        dest.writeLong(this.date != null ? this.date.getMillis() : -1);
        dest.writeString(this.mobileUrl);
        dest.writeString(this.webUrl);
        dest.writeByte(this.seen ? (byte) 1 : (byte) 0);
    }


    /**
     * Fields must be read in exactly the order writeToParcel writes them, and subclasses rely on
     * this through super(in).
     */
    public InboxNotification(Parcel in) {
        this.type = in.readString();
        this.id = in.readString();
        this.actionText = in.readString();
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new DateTime(tmpDate);
        this.mobileUrl = in.readString();
        this.webUrl = in.readString();
        this.seen = in.readByte() != 0;
    }


    /**
     * This CREATOR always builds the base class. Each subclass declares its own CREATOR to come
     * back as its own type.
     */
    public static final Parcelable.Creator<InboxNotification> CREATOR = new Parcelable.Creator<InboxNotification>() {
        @Override
        public InboxNotification createFromParcel(Parcel source) {
            return new InboxNotification(source);
        }


        @Override
        public InboxNotification[] newArray(int size) {
            return new InboxNotification[size];
        }
    };
}
