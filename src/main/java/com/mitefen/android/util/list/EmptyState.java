/*
 * Describes what a list shows when it has no items: an icon, a message, and optionally an action
 * label with a click listener. Instances are made only through Builder. Its constructor takes the
 * required message and icon, and withAction sets the optional pair. build copies the builder's
 * current values, so later withAction calls do not change states that were already built.
 */
package com.mitefen.android.util.list;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

public class EmptyState {
    public final Drawable icon;
    public final String message;
    public final View.OnClickListener actionOnClickListener;
    public final String actionText;

    /**
     * The action listener and text stay null when withAction was never called.
     */
    private EmptyState(final Drawable icon, final String message,
                      @Nullable final View.OnClickListener actionOnClickListener,
                      @Nullable final String actionText) {
        this.icon = icon;
        this.message = message;
        this.actionOnClickListener = actionOnClickListener;
        this.actionText = actionText;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getMessage() {
        return message;
    }

    public View.OnClickListener getActionOnClickListener() {
        return actionOnClickListener;
    }

    public String getActionText() {
        return actionText;
    }

    public static class Builder {

        public final Drawable icon;
        public final String message;
        public View.OnClickListener actionOnClickListener;
        public String actionText;

        public Builder(final String message, final Drawable icon) {
            this.message = message;
            this.icon = icon;
        }

        /**
         * Returns the same builder so calls can be chained, and a second call replaces both
         * values.
         */
        public Builder withAction(final String actionText, final View.OnClickListener actionOnClickListener) {
            this.actionText = actionText;
            this.actionOnClickListener = actionOnClickListener;
            return this;
        }

        public EmptyState build() {
            return new EmptyState(icon, message, actionOnClickListener, actionText);
        }
    }
}
