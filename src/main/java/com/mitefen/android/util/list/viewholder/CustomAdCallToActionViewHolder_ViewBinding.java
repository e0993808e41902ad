/*
 * Fills the fields of a CustomAdCallToActionViewHolder from a source view and nulls them on
 * unbind. The button is required, so the lookup throws if it is absent. The sponsored-by text is
 * looked up as optional and may be left null.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class CustomAdCallToActionViewHolder_ViewBinding implements Unbinder {
  public CustomAdCallToActionViewHolder target;

  @UiThread
  public CustomAdCallToActionViewHolder_ViewBinding(CustomAdCallToActionViewHolder target,
      View source) {
    this.target = target;

    target.callToActionButton = Utils.findRequiredViewAsType(source, R.id.buttonCallToAction, "field 'callToActionButton'", Button.class);
    target.sponsoredByTextView = Utils.findOptionalViewAsType(source, R.id.textSponsoredBy, "field 'sponsoredByTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomAdCallToActionViewHolder target = this.target;
    // Unbinding twice throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.callToActionButton = null;
    target.sponsoredByTextView = null;
  }
}
