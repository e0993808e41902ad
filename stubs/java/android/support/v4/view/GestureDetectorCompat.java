package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Stands for the support library's GestureDetectorCompat (support-compat), which the served
 * compact-calendar-view 3.0.0 calls; support-compat itself cannot join the build, its resources
 * clash with AndroidX core's. On every API level the app runs on it is the platform's
 * GestureDetector.
 */
public final class GestureDetectorCompat {

    private final GestureDetector detector;

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        detector = new GestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
