/*
 * Looks up the continue button and body text view in the inflated view and assigns them to the
 * activity's fields. Unbinding nulls those fields and drops the activity reference, and it may be
 * done only once.
 */
package com.mitefen.android.update;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public final class ForceUpdateActivity_ViewBinding implements Unbinder {
    public ForceUpdateActivity target;

    public ForceUpdateActivity_ViewBinding(ForceUpdateActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is absent or the view is not of the given class;
        // the quoted field name is used in that failure message.
        target.continueButton = Utils.findRequiredViewAsType(source, R.id.activity_force_update_continue, "field 'continueButton'", Button.class);
        target.bodyTextView = Utils.findRequiredViewAsType(source, R.id.activity_force_update_body, "field 'bodyTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        ForceUpdateActivity target = this.target;
        // The target is cleared on the first unbind, so a repeated call reaches this branch and
        // throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.continueButton = null;
            target.bodyTextView = null;
        }
    }
}
