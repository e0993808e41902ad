/*
 * Copies the fragment's six views by id from the inflated layout into its fields after the base
 * binding has run, and clears them again on unbind. findRequiredViewAsType fails when a view is
 * absent or of another type, so the layout must contain all six.
 */
package com.mitefen.android.myrecipes.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.base.EmptyStateRecyclerViewFragment_ViewBinding;

public class BrowseFoldersViewFragment_ViewBinding extends EmptyStateRecyclerViewFragment_ViewBinding {
  public BrowseFoldersViewFragment target;

  public BrowseFoldersViewFragment_ViewBinding(BrowseFoldersViewFragment target, View source) {
    super(target, source);

    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgressBar, "field 'loadingProgressBar'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tvProgress, "field 'tvProgress'", TextView.class);
    target.relProgress = Utils.findRequiredViewAsType(source, R.id.relProgress, "field 'relProgress'", RelativeLayout.class);
    target.imgDone = Utils.findRequiredViewAsType(source, R.id.img_done, "field 'imgDone'", ImageView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    BrowseFoldersViewFragment target = this.target;
    // A second unbind call throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.loadingProgressBar = null;
    target.tvProgress = null;
    target.relProgress = null;
    target.imgDone = null;
    target.swipeRefreshLayout = null;

    // The base bindings are released after this class's own fields, the reverse of the order used
    // in the constructor.
    super.unbind();
  }
}
