/*
 * Binds a list of replies to RecyclerView rows, building on BaseRecyclerViewAdapter, which covers
 * the header and footer rows. This class supplies the list item type, holders, binding, ids and
 * count. Each row gets its avatar, name and comment from SocialPostDesignUtils, and taps on the
 * comment or poster go to one listener.
 */
package com.mitefen.android.recipe.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.Reply;
import com.mitefen.android.util.list.BaseRecyclerViewAdapter;

import java.util.ArrayList;

class ReplyAdapter extends BaseRecyclerViewAdapter<ReplyViewHolder> {

	public ArrayList<Reply> replies;
	public RecipeReviewAdapter.OnReplyClickedListener listener;

	public ReplyAdapter(Context context, ArrayList<Reply> replies, RecipeReviewAdapter.OnReplyClickedListener listener) {
		super(context, R.id.reply_header_list_item, R.id.reply_footer_list_item);
		this.replies = replies;
		this.listener = listener;
	}

	@Override
	public int getListItemViewType(int position) {
		return R.id.recipe_review_reply_list_item;
	}

	@Override
	public RecyclerView.ViewHolder onCreateListItemViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case R.id.recipe_review_reply_list_item:
				return new ReplyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_list_item, parent, false));
			default:
				return super.onCreateViewHolder(parent, viewType);
		}
	}

	@Override
	public void onBindListItemViewHolder(ReplyViewHolder holder, int position) {
		// Positions outside the current list are skipped, leaving the holder as it was.
		if (replies.size() <= position || position < 0)
			return;

		final Reply reply = replies.get(position);
		SocialPostDesignUtils.setCommentViews(reply, holder.replierAvatar, holder.replierName, holder.comment, listener);
		holder.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onReplyClicked(reply);
			}
		});

		// A reply without lastModified gets a medium gray name and comment; one with a date gets a
		// black name and search-result gray comment.
		holder.replierName.setTextColor(ContextCompat.getColor(context, reply.lastModified == null ? R.color.medium_gray : android.R.color.black));
		holder.comment.setTextColor(ContextCompat.getColor(context, reply.lastModified != null ? R.color.search_result_text_gray : R.color.medium_gray));
	}

	@Override
	public long getListItemId(int position) {
		// Out-of-range positions get id 0; otherwise the id is the hash of the reply id, so two
		// distinct ids with equal hashes share an item id.
		if (position < 0 || position >= replies.size())
			return 0L;

		return replies.get(position).id.hashCode();
	}

	@Override
	public int getListItemCount() {
		return replies == null ? 0 : replies.size();
	}

	public void setReplies(ArrayList<Reply> replies) {
		this.replies = replies;
	}
}
