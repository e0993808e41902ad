/*
 * Holds the views of one review row, which ButterKnife binds from the annotated ids in the
 * constructor. bindViews fills them from a RecipeReview, using SocialPostDesignUtils for the same
 * avatar, name and text setup that reply rows use.
 */
package com.mitefen.android.recipe.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.RecipeReview;
import com.mitefen.android.widgets.StarRatingView;

import de.hdodenhof.circleimageview.CircleImageView;

class ReviewViewHolder extends RecyclerView.ViewHolder {

    public final Unbinder unbinder;

    @BindView(R.id.reviewer_avatar)
    public CircleImageView reviewerAvatar;
    @BindView(R.id.reviewer_name)
    public TextView reviewerName;
    @BindView(R.id.review_item_rating_view)
    public StarRatingView ratingView;
    @BindView(R.id.review_item_text)
    public TextView reviewText;

    public ReviewViewHolder(View itemView) {
        super(itemView);
        unbinder = ButterKnife.bind(this, itemView);
    }

    public void bindViews(final RecipeReview review, final RecipeReviewAdapter.OnPosterClickedListener listener) {

        SocialPostDesignUtils.setCommentViews(review, reviewerAvatar, reviewerName, reviewText, listener);

        // A rating of zero or less hides the stars with GONE, so the row closes the gap; the
        // rating is still passed to the view in either case.
        ratingView.setVisibility(review.starRating > 0 ? View.VISIBLE : View.GONE);
        ratingView.setRating(review.starRating);
    }
}
