/*
 * Renders a list of inbox notifications in a RecyclerView, choosing one of three row layouts from
 * each item's view type and forwarding taps to a single listener. Binding always fills the shared
 * action text and seen marker. It then adds avatar, recipe-preview and follow-button behaviour,
 * depending on which holder subclass it received and which notification subclass the item is. The
 * click handlers read the listener field when they fire, so replacing the listener also changes
 * the behaviour of rows that are already bound.
 */
package com.mitefen.android.social.inbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.util.DateUtils;
import com.mitefen.android.util.list.BaseRecyclerViewAdapter;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.widgets.SquareImageView;
import com.mitefen.android.widgets.TruncatingTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class InboxNotificationsAdapter extends BaseRecyclerViewAdapter<InboxNotificationsAdapter.BaseNotificationViewHolder> {

    /**
     * May be null, in which case the item count is 0 and binding does nothing; setList only swaps
     * this reference, so a redraw has to be requested separately.
     */
    public List<InboxNotification> list;
    /**
     * Every click handler checks this for null when it fires, so with no listener set, taps simply
     * do nothing.
     */
    public OnNotificationClickedListener listener;
    /**
     * The person-add icon is tinted once here and the same drawable is reused for every
     * not-followed button, instead of being tinted on each bind.
     */
    public final Drawable followButtonDrawableRed;

    @SuppressLint("ResourceType")
    public InboxNotificationsAdapter(Context context, List<InboxNotification> list, OnNotificationClickedListener listener) {
        super(context, R.id.inbox_header_list_item, R.id.inbox_footer_list_item);
        followButtonDrawableRed = Utils.getTintedDrawable(context, R.drawable.ic_person_add_white_24dp, R.color.big_oven_red);
        this.list = list;
        this.listener = listener;
        // setFollowState resolves the followed background colour through this context.
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateListItemViewHolder(ViewGroup parent, int typeView) {
        View view;
        switch (typeView) {
            case R.id.inbox_notification_friend_list_item:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_notification_list_item, parent, false);
                return new FriendSocialInboxNotificationViewHolder(view);

            case R.id.inbox_notification_recipe_list_item:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipe_notification_list_item, parent, false);
                return new RecipeSocialInboxNotificationViewHolder(view);

            case R.id.inbox_notification_system_list_item:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_notification_list_item, parent, false);
                return new BaseNotificationViewHolder(view);

            default:
                throw new RuntimeException("View type not recognized.");
        }
    }

    @Override
    public void onBindListItemViewHolder(final BaseNotificationViewHolder viewHolder, int position) {

        if (list == null || position >= list.size()) {
            //we haven't been initialized yet or we have been initialized with an empty list.
            // return early before we can bind any data
            return;
        }

        final InboxNotification item = list.get(position);

        // The whole row reports its item; the listener is looked up at click time, not at bind
        // time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNotificationClicked(item);
                }
            }
        });

        // Action text, three spaces, then the relative date. The span covers everything after the
        // action text at 75% size. For example, a 10-character action text and a 5-character date
        // give an 18-character string, with the span covering indices 10 to 18.
        String time = item.actionText + "   " + DateUtils.getPrettyElapsedDate(item.date);
        SpannableString prettyTime = new SpannableString(time);
        prettyTime.setSpan(new RelativeSizeSpan(.75f), item.actionText.length(), time.length(), 0);
        // The date string goes in a second time as its own argument. The line limit is 3 for
        // rating notifications and Integer.MAX_VALUE for all others.
        viewHolder.actionTextView.setText(
                prettyTime,
                DateUtils.getPrettyElapsedDate(item.date),
                item instanceof RecipeRatingInboxNotification ? 3 : Integer.MAX_VALUE);
        viewHolder.notificationSeenIndicator.setVisibility(View.VISIBLE);
        // Unseen items show the indicator; seen ones set it to GONE, so it takes no space in the
        // row.
        viewHolder.notificationSeenIndicator.setVisibility(item.seen ? View.GONE : View.VISIBLE);

        // Null for any item that is not a SocialInboxNotification, such as a system notification.
        final UserSnapshot userSnapshot = getUserFromNotification(item);

        // Each social holder gets its avatar visibility set on every bind, so a recycled row never
        // keeps a previous actor's avatar visible. INVISIBLE keeps the avatar's space, so the row
        // layout does not shift.
        if (viewHolder instanceof SocialInboxNotificationViewHolder) {
            SocialInboxNotificationViewHolder socialInboxNotificationViewHolder = (SocialInboxNotificationViewHolder) viewHolder;
            if (userSnapshot != null) {
                Utils.load(socialInboxNotificationViewHolder.actorAvatar, userSnapshot.getPhoto(), null);
                socialInboxNotificationViewHolder.actorAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAvatarClicked(userSnapshot);
                        }
                    }
                });
                socialInboxNotificationViewHolder.actorAvatar.setVisibility(View.VISIBLE);
            } else {
                socialInboxNotificationViewHolder.actorAvatar.setVisibility(View.INVISIBLE);
            }
        }

        // Both checks are needed: the holder class follows the item's view type, but the cast
        // below depends on the item's class, so a mismatch simply skips the preview.
        if (viewHolder instanceof RecipeSocialInboxNotificationViewHolder && item instanceof RecipeInboxNotification) {
            RecipeSocialInboxNotificationViewHolder recipeViewHolder = (RecipeSocialInboxNotificationViewHolder) viewHolder;
            final RecipeInboxNotification inboxNotification = ((RecipeInboxNotification) item);
            recipeViewHolder.recipePreviewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRecipeClicked(inboxNotification.recipe);
                    }
                }
            });

            // Requires a non-null recipe, which is the condition RecipeInboxNotification.isValid()
            // checks.
            Utils.load(recipeViewHolder.recipePreviewImage, inboxNotification.recipe.getThumbnailPhoto(), null);
        }

        // Unlike the avatar case, a friend row with no actor hides its entire item view.
        if (viewHolder instanceof FriendSocialInboxNotificationViewHolder && item instanceof SocialInboxNotification) {
            final FriendSocialInboxNotificationViewHolder socialFollowViewHolder = (FriendSocialInboxNotificationViewHolder) viewHolder;
            if (userSnapshot != null) {
                setFollowState(userSnapshot, socialFollowViewHolder);
                socialFollowViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the flag on the shared UserSnapshot and redraws the button
                        // before notifying, so the listener receives the snapshot already in its
                        // new state.
                        userSnapshot.setBeingFollowed(!userSnapshot.isBeingFollowed());
                        setFollowState(userSnapshot, socialFollowViewHolder);
                        if (listener != null) {
                            listener.onFollowButtonClicked(userSnapshot);
                        }
                    }
                });
                socialFollowViewHolder.itemView.setVisibility(View.VISIBLE);
            } else {
                socialFollowViewHolder.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the actor for SocialInboxNotification and its subclasses, and null otherwise; the
     * actor field itself may also be null.
     */
    public final UserSnapshot getUserFromNotification(InboxNotification inboxNotification) {
        UserSnapshot userSnapshot = null;
        if (inboxNotification instanceof SocialInboxNotification) {
            userSnapshot = ((SocialInboxNotification) inboxNotification).actor;
        }
        return userSnapshot;
    }

    /**
     * Followed shows a check icon on solid red; not followed shows the bordered background with
     * the tinted person-add icon. Both branches set the image and the background, so a recycled
     * button keeps no stale state.
     */
    public final void setFollowState(UserSnapshot userSnapshot, FriendSocialInboxNotificationViewHolder viewHolder) {
        if (userSnapshot.isBeingFollowed()) {
            viewHolder.followButton.setImageResource(R.drawable.ic_done_white_24dp);
            viewHolder.followButton.setBackgroundColor(ContextCompat.getColor(context, R.color.big_oven_red));
        } else {
            viewHolder.followButton.setBackgroundResource(R.drawable.red_button_border);
            viewHolder.followButton.setImageDrawable(followButtonDrawableRed);
        }
    }

    @Override
    public int getListItemCount() {
        // Counts only list rows; a null list counts as empty.
        return list != null ? list.size() : 0;
    }

    @Override
    public int getListItemViewType(int position) {
        // Uses 0 when there is no matching item, and onCreateListItemViewHolder rejects that
        // value.
        return list != null && position < list.size() ? list.get(position).getViewType() : 0;
    }

    @Override
    public long getListItemId(int position) {
        return 0;
    }

    public void setOnClickListener(OnNotificationClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Holder used directly for system rows and as the base of the social holders. It binds the
     * action text and the seen indicator.
     */
    public static class BaseNotificationViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.action_text) public TruncatingTextView actionTextView;
        @BindView(R.id.notification_seen_indicator) public ImageView notificationSeenIndicator;

        public BaseNotificationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Abstract, so only the friend and recipe subclasses are ever created; bind shows this avatar
     * only when the item has an actor.
     */
    public abstract static class SocialInboxNotificationViewHolder extends BaseNotificationViewHolder {
        @BindView(R.id.actor_avatar) public CircleImageView actorAvatar;

        public SocialInboxNotificationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for follow notifications; its button reflects and toggles the actor's follow state.
     */
    public static class FriendSocialInboxNotificationViewHolder extends SocialInboxNotificationViewHolder {
        @BindView(R.id.follow_button) public ImageButton followButton;

        public FriendSocialInboxNotificationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for recipe notifications; its preview shows the recipe thumbnail and reports taps on
     * it.
     */
    public static class RecipeSocialInboxNotificationViewHolder extends SocialInboxNotificationViewHolder {

        @BindView(R.id.notification_preview) public SquareImageView recipePreviewImage;

        public RecipeSocialInboxNotificationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * onFollowButtonClicked runs after the adapter has already flipped the actor's follow flag and
     * redrawn the button.
     */
    public interface OnNotificationClickedListener {
        void onNotificationClicked(InboxNotification inboxNotification);

        void onAvatarClicked(UserSnapshot actor);

        void onFollowButtonClicked(UserSnapshot actor);

        void onRecipeClicked(RecipeSnapshot recipe);
    }

    public void setList(List<InboxNotification> list) {
        this.list = list;
    }

}
