/*
 * Binds the title, message and two buttons of a KillSwitchViewFragment's layout into that
 * fragment's fields, then clears them on unbind. The constructor must run first, and Butter
 * Knife's lookup throws if a view is missing or has another type. Unbind nulls its own target
 * before the views, so a second call throws instead of repeating.
 */
package com.mitefen.android.onboarding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class KillSwitchViewFragment_ViewBinding implements Unbinder {
  public KillSwitchViewFragment target;

  public KillSwitchViewFragment_ViewBinding(KillSwitchViewFragment target, View source) {
    this.target = target;

    // Each lookup searches the given source view by id.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.primaryButton = Utils.findRequiredViewAsType(source, R.id.primaryButton, "field 'primaryButton'", Button.class);
    target.secondaryButton = Utils.findRequiredViewAsType(source, R.id.secondaryButton, "field 'secondaryButton'", Button.class);
  }

  @Override
  public void unbind() {
    KillSwitchViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.message = null;
    target.primaryButton = null;
    target.secondaryButton = null;
  }
}
