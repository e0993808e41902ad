package com.mitefen.android.testing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;

import org.robolectric.android.controller.ActivityController;

/**
 * The app going to the background: the screen's saved state is written to a parcel and the screen
 * is destroyed, as the system does before it rebuilds the screen from that state.
 */
public final class SavedState {

    private SavedState() {
    }

    /** Pauses, stops and destroys the screen; gives its saved state as read back from a parcel. */
    public static Bundle throughParcel(ActivityController<? extends Activity> controller) {
        Bundle saved = new Bundle();
        controller.pause().stop().saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(controller.get().getClass().getClassLoader());
        parcel.recycle();
        controller.destroy();
        return restored;
    }
}
