/*
 * Fills the poster line of a card, its avatar and its posted-by text, and sends taps on either
 * view to a user listener. Not a ViewHolder itself: it only binds fields inside a view that the
 * owning holder passes in.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.util.list.OnUserClickedListener;
import com.mitefen.android.util.ui.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserViewHolder {

    @BindView(R.id.textview_poster)
    public TextView posterTextView;

    @BindView(R.id.iv_user_avatar)
    public CircleImageView posterAvatarImageView;

    public UserViewHolder(View view) {
        ButterKnife.bind(this, view);
    }

    /**
     * A null poster hides both views with GONE, freeing their space. Otherwise both are loaded,
     * made visible again in case a reused row had hidden them, and given one shared click
     * listener. The poster's toString fills the format string, and a null listener makes taps do
     * nothing.
     */
    public void bindViews(final UserSnapshot poster, final OnUserClickedListener listener) {
        if (poster != null) {
            Utils.load(posterAvatarImageView, poster.getPhoto(), null);
            posterTextView.setText(String.format(
                    posterAvatarImageView.getContext().getString(R.string.recipe_posted_by), poster.toString()));
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClicked(poster);
                    }
                }
            };
            posterTextView.setOnClickListener(clickListener);
            posterAvatarImageView.setOnClickListener(clickListener);

            posterTextView.setVisibility(View.VISIBLE);
            posterAvatarImageView.setVisibility(View.VISIBLE);

        } else {
            posterAvatarImageView.setVisibility(View.GONE);
            posterTextView.setVisibility(View.GONE);
        }
    }

}
