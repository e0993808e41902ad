package com.mitefen.android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Locale;

/**
 * <p>
 *     Layout for use with {@link FloatingActionButton} work-alikes to have an expandable/multiple-action FAB workalike
 * </p>
 * <p>
 *     This layout does the following behaviors:
 *     <ul>
 *         <li>Detects the following View types, and runs the appropriate listener/behavior for any FAB work-alike of those types</li>
 *         <li>Adds a background scrim when expanding any FloatingActionButton</li>
 *         <li>Adds a proper listener to capture taps outside the layout while the layout is expanded and automatically close the layout</li>
 *     </ul>
 * </p>
 * <p>
 *     Before applying any other modifications to views inside, treat this as the parent of the primary FAB
 * </p>
 * <p>
 *     Implement a listener on the primary action (same View that was found) so that it can close via {@link #setExpanded(boolean)} after performing whatever action
 * </p>
 */
public class ExpandableFloatingActionButtonLayout extends LinearLayout {
    /**
     * For a LabeledFloatingActionButton this is the inner button, not the child view itself.
     */
    public FloatingActionButton primaryFloatingActionButton;
    public boolean expanded = false;

    public ExpandableFloatingActionButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs,
                                                                                R.styleable.ExpandableFloatingActionButtonLayout,
                                                                                0, 0);

        try {
            // It defaults to collapsed.
            expanded = styledAttributes.getBoolean(R.styleable.ExpandableFloatingActionButtonLayout_fabLayoutExpanded, false);
        } finally {
            styledAttributes.recycle();
        }

        // While expanded, a touch-down that reaches the layout itself, outside any child that
        // consumed it, collapses the layout and consumes the gesture.
        setOnTouchListener(new OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (expanded && (event.getAction() == MotionEvent.ACTION_DOWN) &&
                v instanceof ExpandableFloatingActionButtonLayout) {
                    setExpanded(false);

                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        // A click while expanded only collapses the layout. The normal click runs only when
        // collapsed.
        if (expanded) {
            setExpanded(false);
            return true;
        } else {
            return super.performClick();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Get and define FloatingActionButtons
        setFloatingActionButtonTypes();

        // Show or hide all of the children FAB work-alikes according to the expanded state
        for (int i = 0; i < getChildCount(); i++) {
            View viewAtPosition = getChildAt(i);

            // The primary view is excluded by its tag, so it stays shown in both states.
            if (viewAtPosition.getTag() == null || !viewAtPosition.getTag().equals("PrimaryFloatingActionButtonView")) {
                // Even with zero delay the change is posted, so it runs after inflation completes.
                setVisibilityAfterDelay(viewAtPosition, expanded, 0);
            }
        }
    }

    public final void setFloatingActionButtonTypes() {
        // Only the last child is classified. It either becomes primary or causes the throw, and
        // later scans change nothing while a primary is set.
        for (int i = getChildCount() - 1; i >= 0; i--) { // Iterate backwards to get the last-most FloatingActionButton-like view
            View viewAtPosition = getChildAt(i);

            if (primaryFloatingActionButton == null) {
                // Find any child View type
                if (viewAtPosition instanceof CheckableFloatingActionButton) {
                    primaryFloatingActionButton = (CheckableFloatingActionButton) viewAtPosition;
                    // The tag keeps this view out of every show/hide pass.
                    viewAtPosition.setTag("PrimaryFloatingActionButtonView");

                    // Set-up automatic expanding and closing on tap
                    ((CheckableFloatingActionButton) viewAtPosition).addOnCheckedChangeListener(new CheckableFloatingActionButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(FloatingActionButton floatingActionButton, boolean expanded) {
                            // When handleExpansion sets the check state back, setExpanded returns
                            // early on the repeated value, which ends the loop.
                            setExpanded(expanded);
                        }
                    });

                    // Aligns the layout with the button's current check state.
                    setExpanded(((CheckableFloatingActionButton) viewAtPosition).isChecked());
                } else if (viewAtPosition instanceof LabeledFloatingActionButton) {
                    primaryFloatingActionButton = ((LabeledFloatingActionButton) viewAtPosition).getFloatingActionButton();
                    viewAtPosition.setTag("PrimaryFloatingActionButtonView");

                    ((LabeledFloatingActionButton) viewAtPosition).addOnCheckedChangeListener(new CheckableFloatingActionButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(FloatingActionButton floatingActionButton, boolean expanded) {
                            setExpanded(expanded);
                        }
                    });

                    setExpanded(((LabeledFloatingActionButton) viewAtPosition).getFloatingActionButton().isChecked());
                } else if (viewAtPosition instanceof FloatingActionButton) {
                    // NOTE: If this is a FloatingActionButton (like FloatingActionButton or FloatingActionButton subclass), do not implement listeners
                    primaryFloatingActionButton = (FloatingActionButton) viewAtPosition;
                    viewAtPosition.setTag("PrimaryFloatingActionButtonView");
                } else {
                    // Reached when the last child is none of the three accepted types.
                    throw new RuntimeException(String.format(Locale.US,
                                                             "Children views of %1$s may only be of type %2$s, %3$s, or %4$s",
                                                             ExpandableFloatingActionButtonLayout.class.getSimpleName(),
                                                             CheckableFloatingActionButton.class.toString(),
                                                             LabeledFloatingActionButton.class.toString(),
                                                             FloatingActionButton.class.toString()));
                }
            }
        }
    }

    @Override
    public void addView(View child, int index) {
        // Inflation adds children through addView with LayoutParams, which is not overridden here,
        // so onFinishInflate runs the scan for inflated children.
        super.addView(child, index);

        // Reset FloatingActionButton types
        setFloatingActionButtonTypes();
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);

        // Reset FloatingActionButton types
        setFloatingActionButtonTypes();
    }

    @Override
    public void addView(View child) {
        super.addView(child);

        // Reset FloatingActionButton types
        setFloatingActionButtonTypes();
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);

        // Reset FloatingActionButton types
        clearRemovedPrimary();
        setFloatingActionButtonTypes();
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);

        // Reset FloatingActionButton types
        clearRemovedPrimary();
        setFloatingActionButtonTypes();
    }

    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);

        // Reset FloatingActionButton types
        clearRemovedPrimary();
        setFloatingActionButtonTypes();
    }

    private void clearRemovedPrimary() {
        for (int i = 0; i < getChildCount(); i++) {
            if ("PrimaryFloatingActionButtonView".equals(getChildAt(i).getTag())) return;
        }
        primaryFloatingActionButton = null;
    }

    @Override
    public void removeAllViews() {
        // Cleared so the next scan picks a new primary.
        super.removeAllViews();

        // Reset definition of FloatingActionButtons
        primaryFloatingActionButton = null;
    }

    @Override
    public void setVisibility(final int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                super.setVisibility(visibility);
                // The layout becomes visible at once and the button's show() runs in a later pass.
                // primaryFloatingActionButton must be set by then.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Show the primary FAB
                        primaryFloatingActionButton.show();
                    }
                });
                break;
            // Collapses and hides the button first. The layout itself is hidden in a post, so the
            // button's hide starts while its parent is still shown.
            case View.GONE:
            case View.INVISIBLE:
                // Reset expanded status
                setExpanded(false);

                // Hide the primary Floating Action Button
                primaryFloatingActionButton.hide();

                // Hide self
                post(new Runnable() {
                    @Override
                    public void run() {
                        ExpandableFloatingActionButtonLayout.super.setVisibility(visibility);
                    }
                });

                break;
        }
    }

    /**
     * Sets expanded status and visibility
     * @param expanded  New status
     */
    public void setExpanded(boolean expanded) {
        // The early return also stops the loop through the check listener, which calls back here
        // when handleExpansion changes the check state.
        if (this.expanded == expanded) return; // ignore repeated calls

        this.expanded = expanded;

        handleExpansion();
    }

    /**
     * Handles internal changes to the view based on the expansion state
     */
    public final void handleExpansion() {
        // Set the background scrim programmatically
        setBackgroundColor(this.expanded ? ContextCompat.getColor(getContext(), R.color.white_scrim) : ContextCompat.getColor(getContext(), android.R.color.transparent));

        // Handle other specific visibility/check state settings
        if (primaryFloatingActionButton instanceof CheckableFloatingActionButton) {
            ((CheckableFloatingActionButton)primaryFloatingActionButton).setChecked(this.expanded);
        }

        // Staggers the secondary children by 50 ms each. With four children, one of them primary,
        // expanding shows them at 150, 100 and 50 ms, so the one nearest the end appears first.
        // Collapsing hides them at 0, 50 and 100 ms.
        int delay = this.expanded ? (getChildCount() - 1) * 50 : 0; // Start delay
        // Set visibility on all the children but the main FloatingActionButton view (in order to always show it)
        for (int i = 0; i < getChildCount(); i++) {
            View viewAtPosition = getChildAt(i);

            if (viewAtPosition.getTag() == null || !viewAtPosition.getTag().equals("PrimaryFloatingActionButtonView")) {
                setVisibilityAfterDelay(viewAtPosition, this.expanded, delay);

                delay += (this.expanded ? -50 : 50);
            }
        }
    }

    /**
     * Delays showing or hiding a view that's a or inside of a FloatingActionButton style
     * @param v         View to delay
     * @param show      Whether to set visible (true) or hidden (false)
     * @param delay     Delay
     */
    public static void setVisibilityAfterDelay(final View v, final boolean show, long delay) {
        // The Handler binds to the calling thread's looper, so this must be called from a looper
        // thread, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (v instanceof FloatingActionButton) {
                        ((FloatingActionButton)v).show();
                    } else {
                        v.setVisibility(VISIBLE);
                    }
                } else {
                    if (v instanceof FloatingActionButton) {
                        ((FloatingActionButton)v).hide();
                    } else {
                        v.setVisibility(GONE);
                    }
                }
            }
        }, delay);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        savedState.expanded = expanded;
        // Children are saved into this view's own state because dispatchSaveInstanceState below
        // skips them.
        savedState.childrenStates = new SparseArray();
        for (int i = 0; i < getChildCount(); i++){
            getChildAt(i).saveHierarchyState(savedState.childrenStates);
        }

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Re-applies the scrim, the check state and the child visibility through setExpanded.
        setExpanded(savedState.expanded);
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezes only this view, so children do not save into the window's container. Their state
        // travels in childrenStates instead.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    public static class SavedState extends BaseSavedState {

        public boolean expanded;
        public SparseArray childrenStates;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in, ClassLoader classLoader) {
            super(in);
            // Read order must match writeToParcel: superclass state, then children states, then
            // the flag.
            childrenStates = in.readSparseArray(classLoader);
            // Stored as one byte, with 1 meaning expanded.
            expanded = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeSparseArray(childrenStates);
            out.writeByte((byte) (expanded ? 1 : 0));
        }

        /**
         * ClassLoaderCreator lets the system pass the class loader used to read the children's
         * saved states.
         */
        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            public SavedState createFromParcel(Parcel in, ClassLoader classLoader) {
                return new SavedState(in, classLoader);
            }

            @Override
            public SavedState createFromParcel(Parcel parcel) {
                // Without a supplied loader, the children's states are read with a null class
                // loader.
                return createFromParcel(parcel, null);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
