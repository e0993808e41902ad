/*
 * Fills the review sheet's four view fields by id from the inflated view and clears them again on
 * unbind. Each lookup is required, so a missing view or a wrong type fails at bind time rather
 * than later as a null field.
 */
package com.mitefen.android.help;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppReviewBottomSheetDialogFragment_ViewBinding implements Unbinder {
  public AppReviewBottomSheetDialogFragment target;

  public AppReviewBottomSheetDialogFragment_ViewBinding(AppReviewBottomSheetDialogFragment target, View source) {
    this.target = target;

    target.happyButton = Utils.findRequiredViewAsType(source, com.mitefen.android.R.id.happy_button, "field 'happyButton'", Button.class);
    target.sadButton = Utils.findRequiredViewAsType(source, com.mitefen.android.R.id.sad_button, "field 'sadButton'", Button.class);
    target.disablePromptTextView = Utils.findRequiredViewAsType(source, com.mitefen.android.R.id.no_in_app_review_cta, "field 'disablePromptTextView'", TextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, com.mitefen.android.R.id.title, "field 'titleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    AppReviewBottomSheetDialogFragment target = this.target;
    // The target is nulled below, so a second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.happyButton = null;
    target.sadButton = null;
    target.disablePromptTextView = null;
    target.titleTextView = null;
  }
}
