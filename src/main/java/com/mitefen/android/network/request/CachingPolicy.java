package com.mitefen.android.network.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Time-based cache rules that override response cache headers, e.g. 300000 ms soft expiry and
 * 86400000 ms hard expiry.
 */
public class CachingPolicy
        implements Parcelable {
    /**
     * Milliseconds elapsed since old response was cached and
     * it is a good time to try a soft-expire to refresh the contents of the cache.
     */
    public long hitCacheButRefreshIntervalMillis;

    /** Milliseconds elapsed since old response was cached and
     * after which we want to actually hard-expire the cache contents.
     */
    public long cacheExpirationIntervalMillis;


    /**
     * A caching policy determines states where we want to ignore the cache headers and
     * soft-expire or hard-expire based on simply elapsed time.
     * @param hitCacheButRefreshIntervalMillis - time from creation of cache where we soft-expire the cache
     * @param cacheExpirationIntervalMillis - time from creation of cache where we hard-expire the cache
     */
    public CachingPolicy(final long hitCacheButRefreshIntervalMillis, final long cacheExpirationIntervalMillis) {
        this.hitCacheButRefreshIntervalMillis = hitCacheButRefreshIntervalMillis;
        this.cacheExpirationIntervalMillis = cacheExpirationIntervalMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeLong(this.hitCacheButRefreshIntervalMillis);
        dest.writeLong(this.cacheExpirationIntervalMillis);
    }

    /**
     * Leaves both intervals at 0 for callers to set.
     */
    public CachingPolicy() {
    }

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    private CachingPolicy(final Parcel in) {
        this.hitCacheButRefreshIntervalMillis = in.readLong();
        this.cacheExpirationIntervalMillis = in.readLong();
    }

    public static final Parcelable.Creator<CachingPolicy> CREATOR = new Parcelable.Creator<CachingPolicy>() {
        public CachingPolicy createFromParcel(final Parcel source) {
            return new CachingPolicy(source);
        }

        public CachingPolicy[] newArray(final int size) {
            return new CachingPolicy[size];
        }
    };
}
