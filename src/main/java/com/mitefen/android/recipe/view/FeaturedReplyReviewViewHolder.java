/*
 * Shows a recipe review and, when the review has one, its featured reply in the same list row.
 * Both inner holders wrap the one itemView. bindViews first fills the review part, then either
 * shows and fills the reply views or hides them.
 */
package com.mitefen.android.recipe.view;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.recipe.model.api.RecipeReview;
import com.mitefen.android.recipe.model.api.Reply;

class FeaturedReplyReviewViewHolder extends RecyclerView.ViewHolder {

    public final ReviewViewHolder reviewViewHolder;
    public final ReplyViewHolder replyViewHolder;

    public FeaturedReplyReviewViewHolder(View itemView) {
        super(itemView);
        this.reviewViewHolder = new ReviewViewHolder(itemView);
        this.replyViewHolder = new ReplyViewHolder(itemView);
    }

    public void bindViews(RecipeReview item, RecipeReviewAdapter.OnPosterClickedListener posterClickedListener) {
        reviewViewHolder.bindViews(item, posterClickedListener);

        // Rows are recycled, so visibility is set in both branches. Otherwise a review without a
        // reply could keep an earlier row's reply on screen.
        if (item.featuredReply != null) {
            replyViewHolder.comment.setVisibility(View.VISIBLE);
            replyViewHolder.replierAvatar.setVisibility(View.VISIBLE);
            replyViewHolder.replierName.setVisibility(View.VISIBLE);
            // Long reply text is cut to two lines and ends with an ellipsis.
            replyViewHolder.comment.setMaxLines(2);
            replyViewHolder.comment.setEllipsize(TextUtils.TruncateAt.END);
            final Reply reply = item.featuredReply;
            SocialPostDesignUtils.setCommentViews(reply, replyViewHolder.replierAvatar, replyViewHolder.replierName, replyViewHolder.comment, posterClickedListener);
        } else {
            replyViewHolder.comment.setVisibility(View.GONE);
            replyViewHolder.replierAvatar.setVisibility(View.GONE);
            replyViewHolder.replierName.setVisibility(View.GONE);
        }
    }
}
