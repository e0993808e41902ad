/*
 * Connects a ForgotPasswordViewFragment to views inside an inflated layout and later disconnects
 * it. The constructor looks up the email field and the reset button by id and stores them on the
 * fragment's fields, and unbind sets them back to null.
 */
package com.mitefen.android.authentication.view;

import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class ForgotPasswordViewFragment_ViewBinding implements Unbinder {
  public ForgotPasswordViewFragment target;

  @UiThread
  public ForgotPasswordViewFragment_ViewBinding(ForgotPasswordViewFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field when the id is missing from
    // source or the view has a different type.
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", AutoCompleteTextView.class);
    target.resetPasswordView = Utils.findRequiredView(source, R.id.reset_password_button, "field 'resetPasswordView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotPasswordViewFragment target = this.target;
    // A second unbind call throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailView = null;
    target.resetPasswordView = null;
  }
}
