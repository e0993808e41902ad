/*
 * Binds the swipe-to-refresh view of a videos fragment on top of the bindings its parent class
 * handles, and clears it again on unbind.
 */
package com.mitefen.android.videos.view;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.base.EmptyStateRecyclerViewFragment_ViewBinding;

public final class VideosViewFragment_ViewBinding extends EmptyStateRecyclerViewFragment_ViewBinding {
  public VideosViewFragment target;

  public VideosViewFragment_ViewBinding(VideosViewFragment target, View source) {
    super(target, source);

    this.target = target;

    // Binding fails at once if swipe_container is absent or is not a SwipeRefreshLayout.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    VideosViewFragment target = this.target;
    // A second unbind throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;

    super.unbind();
  }
}
