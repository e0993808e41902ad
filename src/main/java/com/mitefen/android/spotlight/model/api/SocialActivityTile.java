/*
 * A social tile that also carries an activity id, which it appends to the parent's parcel data so
 * the id survives Parcelable round trips.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.R;
import com.google.b.a.c_2;

public class SocialActivityTile extends SocialTile implements Parcelable
{
    @com.google.b.a.a_2
    @c_2(a = "AId")
    private long activityId;

    SocialActivityTile()
    {
    }

    SocialActivityTile(Parcel in)
    {
        super(in);
        // activityId is read after the parent's fields because writeToParcel writes it after
        // super's data; the two orders must stay in step.
        activityId = in.readLong();
    }

    @Override
    public int getLayoutResId()
    {
        return R.id.tile_social_list_item;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeLong(activityId);
    }

    public static final Parcelable.Creator<SocialActivityTile> CREATOR = new Parcelable.Creator<SocialActivityTile>()
    {
        public SocialActivityTile createFromParcel(Parcel in)
        {
            return new SocialActivityTile(in);
        }

        public SocialActivityTile[] newArray(int size)
        {
            return new SocialActivityTile[size];
        }
    };
}
