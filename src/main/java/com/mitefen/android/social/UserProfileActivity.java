/*
 * Shows another cook's profile, which is a screen backed by two loaders. Loader 111 loads the full
 * User through UserProfileLoader, and loader 1 pages through that user's recipes with a
 * FilterablePagingRequest. Both loaders find the user from the Intent in this order: a parcelled
 * UserSnapshot, then a user id, then a user name. The activity closes if none is usable. User,
 * userSnapshot and the search request are kept across recreation through Icepick's @State. The
 * loaded User is passed to the recipes fragment and, when the screen started without a snapshot,
 * also becomes the ad-targeting source. Follow and unfollow taps need feature authorization first.
 * When an account or Pro upgrade is needed, the action is retried in onActivityResult after a
 * successful upgrade.
 */
package com.mitefen.android.social;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veldarix.android.sdk.ui.view.AaZoneView;
import com.mitefen.android.R;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.advertising.Targetable;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseAdsActivity;
import com.mitefen.android.base.RecyclerViewFragmentListener;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.controller.SearchLoaderCallbacks;
import com.mitefen.android.search.controller.SearchResultsActivity;
import com.mitefen.android.search.model.RecipeSearchLoader;
import com.mitefen.android.search.model.api.RecipeCollection;
import com.mitefen.android.search.model.api.requests.CollectionPagingRequest;
import com.mitefen.android.search.model.api.requests.FilterablePagingRequest;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.search.view.AdSupportedRecipeSearchResultsAdapter;
import com.mitefen.android.social.follow.SocialFollowJobIntentService;
import com.mitefen.android.social.follow.SocialModelFragment;
import com.mitefen.android.social.personalization.Injection;
import com.mitefen.android.social.personalization.profile.UserProfileLoader;
import com.mitefen.android.social.personalization.profile.UserProfileRecipesViewFragment;
import com.mitefen.android.spotlight.model.api.SponsoredAddToGroceryListTile;
import com.mitefen.android.spotlight.model.api.SponsoredCollectionTile;
import com.mitefen.android.spotlight.model.api.SponsoredDisplayTile;
import com.mitefen.android.spotlight.model.api.SponsoredRecipeTile;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.intent.IntentUtils;
import com.mitefen.android.util.list.EndlessScrollListener;
import com.mitefen.android.util.loader.Catchable;
import com.mitefen.android.util.loader.LoaderError;
import com.mitefen.android.util.ui.Utils;
import com.google.android.material.snackbar.Snackbar;

import icepick.State;

import java.util.Arrays;
import java.util.List;

public class UserProfileActivity extends BaseAdsActivity
        implements EndlessScrollListener.OnEndReachedListener,
        AdSupportedRecipeSearchResultsAdapter.OnAdSupportedSearchResultClickedListener,
        UserProfileRecipesViewFragment.UserProfileViewFragmentListener,
        RecyclerViewFragmentListener,
        SocialModelFragment.SocialModelListener,
        LoaderManager.LoaderCallbacks<Catchable<User, LoaderError>> {

    @BindView(R.id.user_profile_toolbar)
    public Toolbar toolbar;

    @BindView(R.id.cook_profile_publisher_ad_view)
    public AaZoneView publisherVeldaRixView;

    @State
    private User user;

    @State
    private UserSnapshot userSnapshot;


    /**
     * Holds the one recipe search request shared by the initial search, paging, list requests and
     * the search that runs again after reconnection.
     */
    @State
    private FilterablePagingRequest usersRecipeSearchRequest;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        ButterKnife.bind(this);
        // When loader 111 does not exist yet, LoaderManager calls onCreateLoader right away, which
        // already sets usersRecipeSearchRequest and userSnapshot from the Intent. On a fresh
        // start, the block below then builds the request again from the same extras.
        getSupportLoaderManager().initLoader(111, null, this);

        // After recreation, the fields saved by @State are used instead of reading the Intent
        // again.
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            if (null == intent) {
                finish();
                return;
            }

            usersRecipeSearchRequest = new FilterablePagingRequest();
            userSnapshot = intent.getParcelableExtra("UserSnapshotKey");
            if (null != userSnapshot) {
                usersRecipeSearchRequest.setUserId(userSnapshot.getUserId());
            } else {
                // -1 is the default for a missing id. Any id of 0 or more is accepted here, and
                // only a negative id falls through to the user name.
                int userId = intent.getIntExtra("UserIdKey", -1);
                if (userId >= 0) {
                    usersRecipeSearchRequest.setUserId(userId);
                } else {
                    String userName = intent.getStringExtra("UsernameKey");
                    if (TextUtils.isEmpty(userName)) {
                        finish();
                        return;
                    }
                    usersRecipeSearchRequest.setUserName(userName);
                }
            }
        }

        // Loader 1 is the recipe search loader, which is fetched by id again for paging, list
        // requests and reconnection. Its results go to the recipes fragment container.
        getSupportLoaderManager().initLoader(1, null,
                                             new SearchLoaderCallbacks<>(this,
                                                                         null,
                                                                         R.id.my_profile_profile_recipes_grid_view_fragment_container_view,
                                                                         new PagingRequest[]{usersRecipeSearchRequest}));

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up navigation goes to the class stored under PARENT_ACTIVITY_CLASS_KEY, so a
                // chain of nested profiles can return to the screen that opened the first one.
                IntentUtils.navigateUp(UserProfileActivity.this);
            }
        });

        initVeldaRix("100864", false, "USER PROFILE ACTIVITY - ON CREATE");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The publisher ad view follows the activity's start and stop lifecycle.
        publisherVeldaRixView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        publisherVeldaRixView.onStop();
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public int getAdZoneResId() {
        // Tablets use a different banner zone resource from phones.
        if (MiteFenApplication.getINSTANCE().getResources().getBoolean(R.bool.isTablet)) {
            return R.string.veldarix_bannerad_tablet_zoneid;
        }
        return R.string.veldarix_bannerad_zoneid;
    }

    @Override
    public List<Targetable> getTargetableList() {
        // Ads target the fully loaded user when there is one, then the snapshot from the Intent,
        // and otherwise fall back to the base class list.
        return (user == null && userSnapshot == null) ? super.getTargetableList() : Arrays.asList((Targetable) (user == null ? userSnapshot : user));
    }

    @Override
    public void onFollowActionFailed(String errorMessage) {
        Utils.showSnackbar(this, errorMessage, Snackbar.LENGTH_SHORT, null, null, null);
    }

    @Override
    public void onEndReached(String tag) {
        RecipeSearchLoader loader = (RecipeSearchLoader) getSupportLoaderManager().getLoader(1);
        if (null != loader) {
            // Asks the search loader for the next page of the same request. Nothing happens if the
            // loader is gone.
            loader.loadMore(usersRecipeSearchRequest);
        }
    }

    @Override
    public void onRecipeClicked(RecipeInfo recipeInfo) {
        Intent recipeDetailIntent = new Intent(this, RecipeDetailTabsActivity.class);
        recipeDetailIntent.putExtra("RecipeInfoKey", recipeInfo);
        // Records this class as the parent, so Up navigation from the recipe detail returns to
        // this profile.
        recipeDetailIntent.putExtra(PARENT_ACTIVITY_CLASS_KEY, getClass());
        startActivity(recipeDetailIntent);
    }

    @Override
    public void onUserClicked(UserSnapshot user) {
        Intent profileIntent = new Intent(this, UserProfileActivity.class);
        profileIntent.putExtra("UserSnapshotKey", user);
        if (null != this.getIntent()) {
            // Passes on this screen's parent rather than this class, so that every profile opened
            // from a profile keeps the first caller as its Up target.
            profileIntent.putExtra(PARENT_ACTIVITY_CLASS_KEY, this.getIntent().getSerializableExtra(PARENT_ACTIVITY_CLASS_KEY));
        }
        startActivity(profileIntent);
    }

    public final void onUserUpdated(final User user) {

        UserProfileRecipesViewFragment userProfileViewFragment = (UserProfileRecipesViewFragment) getSupportFragmentManager().findFragmentById(R.id.my_profile_profile_recipes_grid_view_fragment_container_view);
        if (null != userProfileViewFragment) {
            // The fragment receives every loaded user, even after the first load.
            userProfileViewFragment.onUserChanged(user);
        }

        // Only a screen opened by id or name, with no snapshot and no stored user, adopts the
        // loaded user. It then rebuilds the display ad and starts the ad view again, now targeting
        // this user.
        if (null == this.user && null == userSnapshot) {
            this.user = user;
            invalidateDisplayAdUnit();
            initVeldaRix("", true, "USER PROFILE ACTIVITY - onUserUpdated");
        }
    }

    @Override
    public void onFollowUserClicked(final User user) {
        if (null == user) return;

        Injection.provideRemoteConfigRepository().authorizeFeatureAccess("follow_user_requirement", new MiteFenAccountUtils.AuthorizationListener() {
            @Override
            public void onAuthorized(String featureName) {
                // isBeingFollowed already holds the state the user asked for, so true means follow
                // and false means unfollow.
                if (user.isBeingFollowed()) {
                    SocialFollowJobIntentService.startServiceToFollowUser(user);
                } else {
                    SocialFollowJobIntentService.startServiceToUnfollowUser(user);
                }
            }

            @Override
            public void onAccountRequired(String featureName) {
                Intent intent = new Intent();
                // The user goes into the result intent so that onActivityResult can retry the
                // action after the account flow. The follow flag is then cleared because the
                // action did not happen.
                intent.putExtra("UserKey", user);
                UserProfileActivity.this.onAccountRequired(R.integer.follow_user_upgrade_required, intent);
                user.setBeingFollowed(false);
            }

            @Override
            public void onProRequired(String featureName) {
                Intent intent = new Intent();
                intent.putExtra("UserKey", user);
                // Same as the account case, but sends the user to a Pro upgrade with the
                // "FollowCook" label.
                UserProfileActivity.this.onProRequired(R.integer.follow_user_upgrade_required, "FollowCook", intent);
                user.setBeingFollowed(false);
            }
        });
    }

    @Override
    public void onListRequested(String tag, @IdRes int viewId) {
        RecipeSearchLoader loader = (RecipeSearchLoader) this.getSupportLoaderManager().getLoader(1);
        // Only the recipes container is served. Requests for any other view id are ignored.
        if (viewId == R.id.my_profile_profile_recipes_grid_view_fragment_container_view) {
            if (null != loader && null != usersRecipeSearchRequest) {
                loader.requestSearchResults(usersRecipeSearchRequest);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the result of the follow-upgrade flow, and only when it returns data.
        if (requestCode == getResources().getInteger(R.integer.follow_user_upgrade_required)) {
            if (null == data) return;
            UserSnapshot userSnapshot = data.getParcelableExtra("UserKey");

            if (resultCode == RESULT_OK) {
                //When the user logs in we attempt to follow or unfollow the user again
                if (userSnapshot.isBeingFollowed()) {
                    SocialFollowJobIntentService.startServiceToFollowUser(userSnapshot);
                } else {
                    SocialFollowJobIntentService.startServiceToUnfollowUser(userSnapshot);
                }
            }
        }
    }

    @Override
    public void onNetworkConnected(boolean hasReConnected) {
        super.onNetworkConnected(hasReConnected);
        // The recipe search runs again only after a reconnection, not on the first connection.
        if (hasReConnected) {
            RecipeSearchLoader loader = (RecipeSearchLoader) getSupportLoaderManager().getLoader(1);
            if (null != usersRecipeSearchRequest && null != loader) {
                loader.performSearch(usersRecipeSearchRequest);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("Cook Profile");
    }

    @Override
    public int getAdUnitSuffixResId() {
        return R.string.cook_profile_display_ad_unit_id;
    }

    @Override
    public Loader<Catchable<User, LoaderError>> onCreateLoader(int id, Bundle args) {
        Intent intent = getIntent();
        if (null == intent) {
            return null;
        }

        // Runs before the onCreate block on a first launch, and sets the request and snapshot that
        // the rest of the screen reads.
        usersRecipeSearchRequest = new FilterablePagingRequest();
        userSnapshot = intent.getParcelableExtra("UserSnapshotKey");
        // The id and name come from the snapshot when there is one, and otherwise from the Intent
        // extras. A null name becomes "" so the check below can call isEmpty.
        int userId = null == userSnapshot ? intent.getIntExtra("UserIdKey", -1) : userSnapshot.getUserId();
        String userName = null == userSnapshot ? intent.getStringExtra("UsernameKey") : userSnapshot.getUserName();
        if (null == userName) {
            userName = "";
        }

        // With no positive id and no name, the screen closes and an empty loader that delivers
        // nothing is returned.
        if (userId <= 0 && userName.isEmpty()) {
            finish();
            return new Loader<>(this);
        }

        // A positive id, a non-empty name, or both are passed to the profile loader.
        return new UserProfileLoader(this, userId, userName);
    }

    @Override
    public void onLoadFinished(Loader<Catchable<User, LoaderError>> loader, Catchable<User, LoaderError> data) {

        // The result is applied only while the recipes fragment is attached. Otherwise the loaded
        // user or the error is dropped.
        UserProfileRecipesViewFragment userProfileViewFragment = (UserProfileRecipesViewFragment) getSupportFragmentManager().findFragmentById(R.id.my_profile_profile_recipes_grid_view_fragment_container_view);
        if (null != userProfileViewFragment) {
            try {
                // getValue returns the loaded user or throws the LoaderError that the loader
                // caught.
                onUserUpdated(data.getValue());
            } catch (LoaderError error) {
                // The error message stays on screen until the user taps OK. The screen closes only
                // if the error cannot be recovered from.
                Utils.showSnackbar(this, error.getMessage(), Snackbar.LENGTH_INDEFINITE, getString(R.string.button_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!error.isRecoverable()) {
                            finish();
                        }
                    }
                }, null);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Catchable<User, LoaderError>> loader) {
        // Do nothing on reset.
    }

    @Override
    public void onCustomAdClicked(NativeAdvertisement nativeAdvertisement) {
        // These are separate if statements rather than else-if, so an ad that is an instance of
        // more than one tile type runs every matching action.
        if (nativeAdvertisement instanceof SponsoredAddToGroceryListTile) {
            SponsoredAddToGroceryListTile groceryListTile = (SponsoredAddToGroceryListTile) nativeAdvertisement;
            // The tile is marked as added before the grocery-list sync service is started with its
            // item.
            groceryListTile.isAddedToGroceryList = true;
            GroceryListSyncJobIntentService.startServiceToAddItemToGroceryList(groceryListTile.item);
        }
        if (nativeAdvertisement instanceof SponsoredRecipeTile) {
            SponsoredRecipeTile recipeTile = (SponsoredRecipeTile) nativeAdvertisement;
            onRecipeClicked(recipeTile.recipeInfo);
        }
        if (nativeAdvertisement instanceof SponsoredCollectionTile) {
            SponsoredCollectionTile collectionTile = (SponsoredCollectionTile) nativeAdvertisement;
            RecipeCollection collection = collectionTile.recipeCollection;
            Intent searchResultsActivityIntent = new Intent(UserProfileActivity.this, SearchResultsActivity.class);
            // Opens search results for the sponsored collection through a CollectionPagingRequest.
            searchResultsActivityIntent.putExtra("SearchRequest", new CollectionPagingRequest(collection));
            startActivity(searchResultsActivityIntent);
        }
        if (nativeAdvertisement instanceof SponsoredDisplayTile) {
            SponsoredDisplayTile displayTile = (SponsoredDisplayTile) nativeAdvertisement;
            Intent deepLinkIntent = displayTile.getDeeplinkIntent();
            // Starts whatever intent the display tile provides for its deep link.
            startActivity(deepLinkIntent);
        }
    }
}
