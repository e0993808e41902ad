/*
 * Shows recipe reviews as cards, with one list item type placed between the header and footer
 * types handled by the base adapter. Each bound card gets a tinted reply action and, when the
 * review has replies, a view-all link. Both forward the review to whatever listener is set at
 * click time.
 */
package com.mitefen.android.recipe.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.RecipeReview;
import com.mitefen.android.recipe.model.api.Reply;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.util.list.BaseRecyclerViewAdapter;
import com.mitefen.android.util.ui.Utils;

import java.util.List;

public class RecipeReviewAdapter extends BaseRecyclerViewAdapter<RecipeReviewAdapter.ReviewReplyViewHolder> {

    public List<RecipeReview> list;
    public RecipeReviewAdapter.OnRecipeReviewClickedListener listener;

    public RecipeReviewAdapter(Context context, List<RecipeReview> list, RecipeReviewAdapter.OnRecipeReviewClickedListener listener) {
        // The header and footer item type ids go to the base adapter; list items use
        // recipe_review_list_item.
        super(context, R.id.recipe_review_header_list_item, R.id.recipe_review_footer_list_item);
        this.list = list;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateListItemViewHolder(ViewGroup parent, int listItemViewType) {
        switch (listItemViewType) {
            // getListItemViewType returns only this type, so the default branch is reached only if
            // the two methods stop matching.
            case R.id.recipe_review_list_item:
                View view = LayoutInflater.from(parent.getContext())
                                                      .inflate(R.layout.review_card, parent, false);
                return new ReviewReplyViewHolder(view);
            default:
                throw new RuntimeException("Unknown view type.");
        }
    }

    @Override
    public void onBindListItemViewHolder(ReviewReplyViewHolder holder, int position) {
        // A null list or a position past its end leaves the holder unbound.
        if (list != null && position < list.size()) {
            final RecipeReview item = list.get(position);
            holder.bindViews(item, listener);

            // Visibility is set in both branches because holders are recycled: a card reused from
            // a review with replies must hide the link again.
            if (item.replyCount == 0) {
                holder.viewAllRepliesText.setVisibility(View.GONE);
            } else {
                holder.viewAllRepliesText.setVisibility(View.VISIBLE);
                holder.viewAllRepliesText.setText(Utils.getQuantityString(context, R.plurals.view_all_replies, item.replyCount, item.replyCount));
                holder.viewAllRepliesText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so setOnClickListener(null)
                        // silences cards that are already bound.
                        if (listener != null) listener.onViewAllClicked(item);
                    }
                });
            }

            holder.replyActionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onReplyActionClicked(item);
                }
            });

            Drawable icon = Utils.getTintedDrawable(context, R.drawable.ic_reply_black_18dp,
                    R.color.upsell_blue);
            holder.replyActionText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

    @Override
    public int getListItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public long getListItemId(int position) {
        // The item id is the hash of the review id, so reviews whose ids hash alike share an id;
        // out-of-range positions return 0.
        return list != null && list.size() > position ? list.get(position).id.hashCode() : 0;
    }

    @Override
    public int getListItemViewType(int position) {
        return R.id.recipe_review_list_item;
    }

    public void setOnClickListener(OnRecipeReviewClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Only replaces the reference; no notify method is called here.
     */
    public void setList(List<RecipeReview> list) {
        this.list = list;
    }

    /**
     * Adds reply and view-all callbacks to the poster callback it extends.
     */
    public interface OnRecipeReviewClickedListener extends OnPosterClickedListener {
        void onReplyActionClicked(RecipeReview review);

        void onViewAllClicked(RecipeReview review);
    }

    public static class ReviewReplyViewHolder extends FeaturedReplyReviewViewHolder {

        @BindView(R.id.quick_action)
        public TextView replyActionText;

        @BindView(R.id.view_all_text)
        public TextView viewAllRepliesText;

        public ReviewReplyViewHolder(View itemView) {
            super(itemView);
            // Binds the two fields declared in this holder after the superclass constructor has
            // run.
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnPosterClickedListener {
        void onPosterClicked(UserSnapshot poster);
    }

    public interface OnReplyClickedListener extends OnPosterClickedListener {
        void onReplyClicked(Reply reply);
    }
}
