/*
 * Connects SignInViewFragment's view fields to the views of an inflated layout and later
 * disconnects them. The constructor looks up each view by id in the given root and stores it in
 * the target fragment. unbind nulls those fields again. The binding can be cleared only once.
 */
package com.mitefen.android.authentication.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SignInViewFragment_ViewBinding implements Unbinder {
  public SignInViewFragment target;

  public SignInViewFragment_ViewBinding(SignInViewFragment target, View source) {
    this.target = target;

    // A required lookup fails with an exception naming the field if the layout lacks the id, or if
    // the view has the wrong type.
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailEditText'", TextInputEditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordEditText'", TextInputEditText.class);
    target.forgotPasswordView = Utils.findRequiredView(source, R.id.forgot_password, "field 'forgotPasswordView'");
    target.signInButton = Utils.findRequiredView(source, R.id.sign_in_button, "field 'signInButton'");
    target.emailWrapper = Utils.findRequiredViewAsType(source, R.id.email_wrapper, "field 'emailWrapper'", TextInputLayout.class);
    target.passwordWrapper = Utils.findRequiredViewAsType(source, R.id.password_wrapper, "field 'passwordWrapper'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    SignInViewFragment target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEditText = null;
    target.passwordEditText = null;
    target.forgotPasswordView = null;
    target.signInButton = null;
    target.emailWrapper = null;
    target.passwordWrapper = null;
  }
}
