/*
 * Binds OAuthViewFragment's two sign-in buttons from the layout by id into its fields, and clears
 * them on unbind. The constructor fails if either id is missing from source.
 */
package com.mitefen.android.authentication.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class OAuthViewFragment_ViewBinding implements Unbinder {
  public OAuthViewFragment target;

  @UiThread
  public OAuthViewFragment_ViewBinding(OAuthViewFragment target, View source) {
    this.target = target;

    target.googleSignInButton = Utils.findRequiredView(source, R.id.google_auth_button, "field 'googleSignInButton'");
    target.facebookSignInButton = Utils.findRequiredView(source, R.id.fb_auth_button, "field 'facebookSignInButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OAuthViewFragment target = this.target;
    // A repeated unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.googleSignInButton = null;
    target.facebookSignInButton = null;
  }
}
