/*
 * Wires the fragment's swipe-to-refresh container from the inflated view and later clears it,
 * running the base recycler-view binding first on construction and last on unbind.
 */
package com.mitefen.android.spotlight.view;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.base.RecyclerViewFragment_ViewBinding;

public class SpotlightViewFragment_ViewBinding extends RecyclerViewFragment_ViewBinding {
    public SpotlightViewFragment target;

    public SpotlightViewFragment_ViewBinding(SpotlightViewFragment target, View source) {
        super(target, source);

        this.target = target;

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        SpotlightViewFragment target = this.target;
        // A null target means unbind already ran, so a second call fails instead of silently doing
        // nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.swipeRefreshLayout = null;
            // The superclass clears its own fields only after this subclass has cleared its field.
            super.unbind();
        }
    }
}
