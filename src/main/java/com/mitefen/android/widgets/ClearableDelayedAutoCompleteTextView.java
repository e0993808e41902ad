package com.mitefen.android.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

/**
 * Delays filtering until typing pauses. Each call replaces the queued request, so only the latest
 * text is filtered.
 */
public class ClearableDelayedAutoCompleteTextView extends ClearableAutoCompleteTextView {

    /**
     * Milliseconds from the last call to performFiltering until the filter actually runs.
     */
    public long filteringDelay = 500L;

    /**
     * This handler will be used to schedule the Auto Complete search requests. To prevent
     * typing text to rapidly fire off requests, we need to wait a little until containing
     * word prompt is updated.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The request runs up to filteringDelay after it was queued, so the filter is checked
            // when it runs rather than when it was queued.
            if (getFilter() != null) {
                // obtainMessage(100, text) leaves arg1 unset, so the key code passed here is
                // always 0.
                ClearableDelayedAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj,
                                                                            msg.arg1);
            }
        }
    };

    /**
     * Create a new AutoCompleteTextView with the given context and attributes.
     *
     * @param context context of the View
     * @param attrs   attributes from XML
     */
    public ClearableDelayedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts filtering the content of the drop down list. The filtering pattern is
     * the content of the edit box. This method is called by input method when
     * the edit box contents have changed.
     * <p/>
     * Any pending filtering request is dropped and a new one is scheduled after the filtering delay.
     *
     * @param text         the filtering pattern
     * @param keyCode      the key code of the event that triggered the filtering
     */
    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        // Removing the queued request restarts the wait. With a 500 ms delay and three letters
        // typed 200 ms apart, the filter runs once, 500 ms after the third letter.
        handler.removeMessages(100);
        handler.sendMessageDelayed(handler.obtainMessage(100, text), filteringDelay);
    }

    /**
     * @param delayInMillisBeforeFiltering milli seconds to wait before filtering
     */
    public void setFilteringDelay(final long delayInMillisBeforeFiltering) {
        // Takes effect on the next performFiltering call. A request already queued keeps its old
        // delay.
        this.filteringDelay = delayInMillisBeforeFiltering;
    }

    /**
     * @param count the number of entries matching the current filter
     *
     * Call when the filter completes, can be used to show popups
     */
    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);
        // A detached view has no window token, and the drop-down popup needs one to show.
        if (count > 0 && getWindowToken() != null) {
            showDropDown();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        filteringDelay = savedState.filteringDelay;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.filteringDelay = filteringDelay;
        return savedState;
    }

    public static class SavedState extends BaseSavedState {

        public long filteringDelay;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Must read in the order writeToParcel writes: superclass state first, then the delay.
            filteringDelay = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeLong(filteringDelay);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
