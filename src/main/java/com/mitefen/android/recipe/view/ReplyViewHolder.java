/*
 * Holds the avatar, name and comment views of one reply row. ButterKnife fills them from the
 * annotated ids when the holder is constructed, and the returned Unbinder is kept so the bindings
 * can be cleared later.
 */
package com.mitefen.android.recipe.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

class ReplyViewHolder extends RecyclerView.ViewHolder {
	public final Unbinder unbinder;

	@BindView(R.id.reply_item_replier_avatar)
	public CircleImageView replierAvatar;
	@BindView(R.id.reply_item_replier_name)
	public TextView replierName;
	@BindView(R.id.reply_item_comment)
	public TextView comment;

	public ReplyViewHolder(View itemView) {
		super(itemView);
		unbinder = ButterKnife.bind(this, itemView);
	}
}
