/*
 * Looks up the reply action text and the view-all text of a review card by id, assigns them to the
 * holder's fields, and sets both back to null on unbind.
 */
package com.mitefen.android.recipe.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class RecipeReviewAdapter$ReviewReplyViewHolder_ViewBinding implements Unbinder {
  public RecipeReviewAdapter.ReviewReplyViewHolder target;

  public RecipeReviewAdapter$ReviewReplyViewHolder_ViewBinding(RecipeReviewAdapter.ReviewReplyViewHolder target,
      View source) {
    this.target = target;

    // Both ids are required; a missing view or a wrong type fails with an error naming the field.
    target.replyActionText = Utils.findRequiredViewAsType(source, R.id.quick_action, "field 'replyActionText'", TextView.class);
    target.viewAllRepliesText = Utils.findRequiredViewAsType(source, R.id.view_all_text, "field 'viewAllRepliesText'", TextView.class);
  }

  @Override
  public void unbind() {
    RecipeReviewAdapter.ReviewReplyViewHolder target = this.target;
    // Unbinding twice throws IllegalStateException, because target is set to null on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.replyActionText = null;
    target.viewAllRepliesText = null;
  }
}
