package com.mitefen.android.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

/**
 * Debounces filtering. Each edit drops the queued request and schedules a new one, so only text
 * that stays unchanged for filteringDelay is filtered.
 */
public class ClearableDelayedMultiAutoCompleteTextView extends ClearableMultiAutoCompleteTextView {

    /**
     * Milliseconds between the last edit and the filter run.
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
            // obtainMessage(100, text) never sets arg1, so the superclass always receives key code
            // 0 here.
            if (getFilter() != null) {
                ClearableDelayedMultiAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj,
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
    public ClearableDelayedMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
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
        // Clearing what 100 first keeps at most one request queued. Five fast keystrokes produce
        // one filter run, timed from the fifth.
        handler.removeMessages(100);
        handler.sendMessageDelayed(handler.obtainMessage(100, text), filteringDelay);
    }

    /**
     * @param delayInMillisBeforeFiltering milli seconds to wait before filtering
     */
    public void setFilteringDelay(final long delayInMillisBeforeFiltering) {
        // Used from the next scheduled request. A request already queued keeps the delay it was
        // sent with.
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
        // Without a window token the drop-down has nothing to attach to, so it is shown only while
        // attached and only when there are matches.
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

        // Set after the superclass restore, so a recreated view keeps a custom delay instead of
        // the 500 ms default.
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
            // Field order must mirror writeToParcel: superclass data, then one long.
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
