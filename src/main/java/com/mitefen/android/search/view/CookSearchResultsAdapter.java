/*
 * Shows a list of cooks, each as an avatar, a name and a follow button, and reports row and button
 * clicks to the current listener. A follow click first flips the UserSnapshot's followed flag in
 * place, then relabels the button, then notifies the listener. The snapshot is the same object
 * held in the items list, so the flipped state survives later rebinds. The listener is read at
 * click time and may be null, in which case only the local flip and relabel happen.
 */
package com.mitefen.android.search.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.util.ui.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Rows of cooks: avatar, user name and a follow button. The button flips the cook's follow state
 * before telling the listener, which sends the follow or unfollow.
 */
public class CookSearchResultsAdapter extends RecyclerView.Adapter<CookSearchResultsAdapter.CookViewHolder> {

    public interface OnUserSnapshotClickListener {
        void onUserClicked(UserSnapshot snapshot);

        void onFollowButtonClicked(UserSnapshot snapshot);
    }

    public final Context context;
    public ArrayList<UserSnapshot> items;
    public OnUserSnapshotClickListener listener;

    public CookSearchResultsAdapter(Context context, ArrayList<UserSnapshot> items, OnUserSnapshotClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(ArrayList<UserSnapshot> items) {
        this.items = items;
    }

    public void setOnClickListener(OnUserSnapshotClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cook_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CookViewHolder holder, int position) {
        // Final, so both click listeners capture this exact snapshot and change it in place.
        final UserSnapshot user = items.get(position);
        holder.title.setText(user.toString());
        Utils.load(holder.avatar, user.getPhoto(), null);
        // Must run on every bind, because a recycled holder still shows the label of the user it
        // held before.
        holder.setFollowState(user);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClicked(user);
                }
            }
        });
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip happens before the listener is called, so the listener sees the new
                // state. For example, an unfollowed user becomes followed, the button reads
                // following, and the listener gets isBeingFollowed true. Nothing here reverses the
                // flip if the follow request later fails.
                user.setBeingFollowed(!user.isBeingFollowed());
                holder.setFollowState(user);
                if (listener != null) {
                    listener.onFollowButtonClicked(user);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return items != null ? items.size() : 0;
    }

    public static class CookViewHolder extends RecyclerView.ViewHolder {
        public final CircleImageView avatar;
        public final TextView title;
        public final Button followButton;

        public CookViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            title = itemView.findViewById(R.id.title);
            followButton = itemView.findViewById(R.id.follow_button);
        }

        /**
         * Picks the label from the current flag: true gives following, false gives follow_action.
         */
        public void setFollowState(UserSnapshot user) {
            followButton.setText(user.isBeingFollowed() ? R.string.following : R.string.follow_action);
        }
    }
}
