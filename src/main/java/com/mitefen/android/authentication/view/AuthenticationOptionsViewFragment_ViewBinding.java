/*
 * Binds the sign-in, guest sign-in and privacy policy views of AuthenticationOptionsViewFragment.
 * The constructor requires each view to exist, and unbind nulls all three.
 */
package com.mitefen.android.authentication.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class AuthenticationOptionsViewFragment_ViewBinding implements Unbinder {
  public AuthenticationOptionsViewFragment target;

  public AuthenticationOptionsViewFragment_ViewBinding(AuthenticationOptionsViewFragment target,
      View source) {
    this.target = target;

    // findRequiredView throws if the inflated layout lacks the id, naming the field in its
    // message.
    target.signInButton = Utils.findRequiredView(source, R.id.action_sign_in, "field 'signInButton'");
    target.guestSignInButton = Utils.findRequiredView(source, R.id.action_guest_sign_in, "field 'guestSignInButton'");
    target.privacyPolicy = Utils.findRequiredView(source, R.id.privacy_policy, "field 'privacyPolicy'");
  }

  @Override
  public void unbind() {
    AuthenticationOptionsViewFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signInButton = null;
    target.guestSignInButton = null;
    target.privacyPolicy = null;
  }
}
