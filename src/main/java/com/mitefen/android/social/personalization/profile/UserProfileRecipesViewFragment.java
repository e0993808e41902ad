/*
 * Shows a user's profile as a header row above the recipe list inherited from the search-results
 * fragment. onCreateView inflates the header and caches its child views, and getAdapter attaches
 * that header to the adapter as its first row. setupHeaderView fills the header from mUser
 * whenever the user changes or adapter data refreshes, then redraws row 0. The hosting activity
 * must implement the nested listener, which is told about follow toggles. mUser is kept in saved
 * state by icepick, and until it is set the list stays in its loading state.
 */
package com.mitefen.android.social.personalization.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.base.WebViewActivity;
import com.mitefen.android.search.view.AdSupportedRecipeSearchResultsAdapter;
import com.mitefen.android.search.view.RecipeSearchResultsViewFragment;
import com.mitefen.android.social.User;
import com.mitefen.android.util.list.EmptyState;
import com.mitefen.android.util.ui.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import icepick.State;

public class UserProfileRecipesViewFragment extends RecipeSearchResultsViewFragment {
    public View headerView;
    public CircleImageView avatar;
    public ViewGroup recipesStatLayout;
    public ViewGroup followersStatLayout;
    public ViewGroup followingStatLayout;
    public TextView usernameTextView;
    public TextView websiteTextView;
    public TextView aboutMeTextView;
    public UserProfileViewFragmentListener listener;
    public Button followButton;
    /**
     * Null until onUserChanged supplies a user or icepick restores one; every header update and
     * list-state change is gated on it.
     */
    @State
    private User mUser;

    @Override
    public void onAttach(Activity activity) {
        // Fails fast when the host activity lacks the listener, rethrowing the cast error with a
        // message that names the activity.
        try {
            listener = (UserProfileViewFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement UserProfileViewFragmentListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the activity once detached.
        listener = null;
    }

    @Override
    @SuppressLint("ResourceType")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the adapter, not the container, holds it as a
        // row; getAdapter adds headerView, so it must exist before the adapter is built.
        headerView = inflater.inflate(R.layout.user_profile_header, container, false);
        avatar = headerView.findViewById(R.id.avatar);
        recipesStatLayout = headerView.findViewById(R.id.recipes_stat_layout);
        followersStatLayout = headerView.findViewById(R.id.followers_stat_layout);
        followingStatLayout = headerView.findViewById(R.id.following_stat_layout);
        followButton = headerView.findViewById(R.id.follow_button);
        // Hidden until setupHeaderView has a user to bind the click handler to.
        followButton.setVisibility(View.GONE);
        usernameTextView = headerView.findViewById(R.id.username);
        websiteTextView = headerView.findViewById(R.id.website);
        // Set tint on website icon.
        websiteTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getTintedDrawable(getActivity(),
                R.drawable.ic_launch_white_18dp, R.color.website_blue), null);
        aboutMeTextView = headerView.findViewById(R.id.about_me);
        // If the user has been set, set up the view.
        if (mUser != null) {
            setupHeaderView();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onUserChanged(User newUser) {
        // Re-passing an equal user is ignored; passing null over a set user clears mUser, so
        // setupHeaderView does nothing and onRecyclerViewStateChanged shows the loading view.
        if (mUser == null || newUser == null || !newUser.equals(mUser)) {
            mUser = newUser;
            setupHeaderView();
            // recyclerView is null before the view is created, and the list state is then set up
            // later.
            if (recyclerView != null) {
                onRecyclerViewStateChanged();
            }
        }
    }

    @SuppressLint("ResourceType")
    public final void setupHeaderView() {
        // No-op until both the header is inflated and a user is known, so onCreateView and
        // onUserChanged can run in either order.
        if (headerView != null && mUser != null) {
            // Set header view with user data.
            boolean isDownloaded = mUser.isDownloaded;
            // Placeholder shown in place of the counts while the user is not downloaded; the
            // plural labels still use the real counts.
            String unknownValue = getString(R.string.recipe_overview_empty_text);

            // Recipe stat.
            setStatView(recipesStatLayout, isDownloaded ? Integer.toString(mUser.getRecipeCount()) : unknownValue,
                    getActivity().getResources().getQuantityString(R.plurals.recipe, mUser.getRecipeCount(), mUser.getRecipeCount()));

            // Followers stat.
            setStatView(followersStatLayout, isDownloaded ? Integer.toString(mUser.followersCount) : unknownValue,
                    getActivity().getResources().getQuantityString(R.plurals.followers, mUser.followersCount));

            // Following stat.
            setStatView(followingStatLayout, isDownloaded ? Integer.toString(mUser.followingCount) : unknownValue,
                    getString(R.string.following));
            // Avatar.
            Utils.load(avatar, mUser.getPhoto(), null);

            // Follow/unfollow button.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The local flag is flipped and the button redrawn before the listener runs,
                    // so the listener receives the user already in its new state.
                    mUser.setBeingFollowed(!mUser.isBeingFollowed());
                    setButtonState();
                    listener.onFollowUserClicked(mUser);
                }
            });
            followButton.setVisibility(View.VISIBLE);
            followButton.setTextColor(ContextCompat.getColorStateList(followButton.getContext(),
                    R.color.white_button_text_color));
            followButton.setBackgroundResource(R.drawable.white_button_bg_selector);
            setButtonState();

            // Username.
            usernameTextView.setText(mUser.toString());
            // The star appears on the left only for pro users; passing null clears a star left by
            // a previous user.
            usernameTextView.setCompoundDrawablesWithIntrinsicBounds(mUser.isPro ? Utils.getTintedDrawable(getActivity(),
                    R.drawable.ic_star_white_24dp, R.color.big_oven_red) : null, null, null, null);
            // Website.
            Utils.setTextAndVisibility(websiteTextView, mUser.personalUrl, View.GONE);
            // A click handler is installed only when there is a URL; null removes one left by a
            // previous user.
            websiteTextView.setOnClickListener(!TextUtils.isEmpty(mUser.personalUrl) ? new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-checked because the click reads personalUrl from whatever mUser is
                    // current at click time.
                    if (TextUtils.isEmpty(mUser.personalUrl)) {
                        return;
                    }
                    Intent websiteIntent = new Intent(getActivity(), WebViewActivity.class);
                    websiteIntent.setData(Uri.parse(mUser.personalUrl));
                    websiteIntent.putExtra("AnalyticsScreenName", "My Website");
                    startActivity(websiteIntent);
                }
            } : null);
            // About me.
            Utils.setTextAndVisibility(aboutMeTextView, mUser.aboutMeBlurb, View.GONE);
            if (adapter != null) {
                // The header is adapter position 0, so only that row is rebound.
                adapter.notifyItemChanged(0);
            }
        }
    }

    @Override
    public void updateAdapterData() {
        super.updateAdapterData();
        // Re-binds the header after the superclass refreshes the list data.
        setupHeaderView();
    }

    public final void setButtonState() {
        // The selected state drives the selector background, and the label is switched to match
        // it.
        followButton.setSelected(mUser.isBeingFollowed());
        if (mUser.isBeingFollowed()) {
            followButton.setText(getString(R.string.following));
        } else {
            followButton.setText(getString(R.string.follow_action));
        }
    }

    public final void setStatView(ViewGroup statLayout, String count, String translation) {
        Utils.setTextAndVisibility((TextView) statLayout.findViewById(R.id.title), count, View.GONE);
        Utils.setTextAndVisibility((TextView) statLayout.findViewById(R.id.summary), translation, View.GONE);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Assumes the superclass adapter is the ad-supported type; the header is added on every
        // call.
        AdSupportedRecipeSearchResultsAdapter adapter = (AdSupportedRecipeSearchResultsAdapter)super.getAdapter();
        adapter.addHeaderView(headerView);
        return adapter;
    }

    @Override
    public EmptyState getEmptyState() {
        return new EmptyState.Builder(getString(R.string.user_profile_no_recipes),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_my_recipes_white_24dp)).build();
    }

    @Override
    public void onRecyclerViewStateChanged() {
        // The list appears only when both the list data and the user exist; otherwise the loading
        // view is made visible, as after onUserChanged(null).
        if (list != null && mUser != null) {
            super.onRecyclerViewStateChanged();
        } else if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the hosting activity, which onAttach checks.
     */
    public interface UserProfileViewFragmentListener {
        void onFollowUserClicked(User followedUser);
    }
}
