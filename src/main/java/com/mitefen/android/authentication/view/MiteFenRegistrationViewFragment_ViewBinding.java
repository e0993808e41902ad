/*
 * Wires MiteFenRegistrationViewFragment to its inflated layout. The constructor finds the three
 * input fields, the join button and the three TextInputLayout wrappers by id and assigns them to
 * the fragment's public fields; unbind sets them all back to null. The fragment keeps this
 * Unbinder and calls it in onDestroyView, and from then on the fragment's null checks on these
 * fields make its view callbacks do nothing.
 */
package com.mitefen.android.authentication.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.widgets.ClearableDelayedAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class MiteFenRegistrationViewFragment_ViewBinding implements Unbinder {
  public MiteFenRegistrationViewFragment target;

  @UiThread
  public MiteFenRegistrationViewFragment_ViewBinding(MiteFenRegistrationViewFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field if the id is missing from source
    // or the view is not of the requested type.
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", TextInputEditText.class);
    target.usernameView = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameView'", ClearableDelayedAutoCompleteTextView.class);
    target.passwordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordView'", TextInputEditText.class);
    target.joinButton = Utils.findRequiredView(source, R.id.join_button, "field 'joinButton'");
    target.emailWrapper = Utils.findRequiredViewAsType(source, R.id.email_wrapper, "field 'emailWrapper'", TextInputLayout.class);
    target.usernameWrapper = Utils.findRequiredViewAsType(source, R.id.username_wrapper, "field 'usernameWrapper'", TextInputLayout.class);
    target.passwordWrapper = Utils.findRequiredViewAsType(source, R.id.password_wrapper, "field 'passwordWrapper'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiteFenRegistrationViewFragment target = this.target;
    // unbind may run only once per binding; a second call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailView = null;
    target.usernameView = null;
    target.passwordView = null;
    target.joinButton = null;
    target.emailWrapper = null;
    target.usernameWrapper = null;
    target.passwordWrapper = null;
  }
}
