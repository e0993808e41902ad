package com.mitefen.android.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * A helper class that helps attach cheat sheets to views.
 * <p>
 * Simply call {@link #setup(View)} on the views for which you want to attach a cheat sheet.
 */
public class CheatSheet {

    /**
     * Setup a listener that'll show a cheat sheet for the given view.
     */
    public static void setup(final View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The description is read at long-press time, so later changes to it are shown.
                CharSequence contentDescription = view.getContentDescription();
                return showCheatSheet(view, contentDescription);
            }
        });
    }

    /**
     * Show a cheat sheet for the given view with the given text, if it is provided, and return true, otherwise do nothing and return false.
     * Convenience function to show the cheat sheet programmatically.  {@link #setup(android.view.View)} should normally be used instead.
     */
    public static boolean showCheatSheet(View view, CharSequence contentDescription) {
        // With no description, returning false lets the long press fall through to other handling.
        if (TextUtils.isEmpty(contentDescription)) return false;

        int[] screenPos = new int[2]; // origin is device display
        Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        // The x offset is relative to the screen centre because of CENTER_HORIZONTAL. For example,
        // on a 1080 px screen a view centred at 900 gives +360.
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 48dp is the assumed toast height; at density 2 that is 96 px.
        final int estimatedToastHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT);
        // A view nearer the top than one toast height leaves no room above, so the toast goes
        // below it.
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow) {
            // Show below
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top + viewHeight);
        } else {
            // Show above
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top - estimatedToastHeight);
        }

        cheatSheet.show();
        return true;
    }

}
