/*
 * Shows the spotlight feed as a swipe-to-refresh RecyclerView of tiles, laid out as one column or
 * a staggered grid depending on a resource value. The inner adapter turns each tile's view type
 * into a view holder. It binds an item only when the holder class and tile class match, and hides
 * any item that no pairing binds. Video holders register their player delegates in the static
 * mPlayers map under the adapter position of their latest bind; scrolling, refresh, pause and
 * tab-pause paths pause those players, and onDestroy releases them and clears the map. The host
 * context must implement the click, refresh and search callbacks, which onAttach casts and
 * onDetach drops.
 */
package com.mitefen.android.spotlight.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.veldarix.android.sdk.core.atl.AddToListContent;
import com.veldarix.android.sdk.core.atl.AddToListItem;
import com.veldarix.android.sdk.ui.messaging.AdContentListener;
import com.veldarix.android.sdk.ui.view.AaZoneView;
import com.mitefen.android.R;
import com.mitefen.android.TabFragmentLifecycle;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.RecyclerViewFragment;
import com.mitefen.android.editorials.view.OnEditorialListItemClickListener;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.spotlight.model.api.CollectionTile;
import com.mitefen.android.spotlight.model.api.EditorialTile;
import com.mitefen.android.spotlight.model.api.GenericTile;
import com.mitefen.android.spotlight.model.api.RecipeTile;
import com.mitefen.android.spotlight.model.api.SocialTile;
import com.mitefen.android.spotlight.model.api.SponsoredAddToGroceryListTile;
import com.mitefen.android.spotlight.model.api.SponsoredCollectionTile;
import com.mitefen.android.spotlight.model.api.SponsoredDisplayTile;
import com.mitefen.android.spotlight.model.api.SponsoredRecipeTile;
import com.mitefen.android.spotlight.model.api.Tile;
import com.mitefen.android.spotlight.model.api.VideoHomeTile;
import com.mitefen.android.spotlight.model.api.VideoTile;
import com.mitefen.android.util.list.NoPredictiveAnimationsLinearLayoutManager;
import com.mitefen.android.util.list.NoPredictiveAnimationsStaggeredGridLayoutManager;
import com.mitefen.android.util.list.OnCustomAdClickedListener;
import com.mitefen.android.util.list.OnRecipeActionsClickListener;
import com.mitefen.android.util.list.OnRecipeCollectionClickedListener;
import com.mitefen.android.util.list.OnRefreshListener;
import com.mitefen.android.util.list.RecyclerViewUtils;
import com.mitefen.android.util.list.viewholder.CollectionCardViewHolder;
import com.mitefen.android.util.list.viewholder.SpotlightAddToGroceryListCustomAdCardViewHolder;
import com.mitefen.android.util.list.viewholder.SpotlightCustomAdCardViewHolder;
import com.mitefen.android.util.list.viewholder.SpotlightGenericCardViewHolder;
import com.mitefen.android.util.list.viewholder.SpotlightRecipeViewHolder;
import com.mitefen.android.util.list.viewholder.SpotlightSocialRecipeCardViewHolder;
import com.mitefen.android.util.list.viewholder.SpotlightSponsoredRecipeCardViewHolder;
import com.mitefen.android.util.ui.Photo;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.videos.CloudinaryVideoPlayerDelegate;
import com.mitefen.android.videos.view.OnVideoListRecipeClickListener;
import com.mitefen.android.widgets.StarRatingView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment with a recyclerview of the spotlight cards
 */
public class SpotlightViewFragment extends RecyclerViewFragment<Tile> implements SwipeRefreshLayout.OnRefreshListener,
        OnVideoListRecipeClickListener, TabFragmentLifecycle {

    /**
     * The adapter
     */
    public class SpotlightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the ad zone view from the most recent inflation of that card type; each new
         * inflation overwrites it, and binding never touches it.
         */
        public AaZoneView spotlightVeldaRix;
        /**
         * Replaces the listener handed to later binds; click handlers set in earlier binds keep
         * the listener they captured until that holder is bound again. The fragment passes null
         * here on detach.
         */
        public void setOnClickListener(final OnTileClickedListener listener) {
            this.listener = listener;
        }

        public OnTileClickedListener listener;

        /**
         * Side length in pixels for tile images: screen width divided by the column count, using
         * integer division. A 1080 px wide screen with 2 columns gives 540, which is passed as
         * both width and height.
         */
        public final int imageDimens;

        /**
         * The reference passed in is stored as is, so the adapter reads the fragment's own list;
         * null is allowed and yields zero items.
         */
        public List<Tile> list;

        public SpotlightAdapter(final Context context, final List<Tile> spotlightCards, final OnTileClickedListener listener) {
            // Determine image dimens based on number of columns to support
            this.imageDimens = Utils.getScreenWidthInPixels() / Utils.getInteger(context, R.integer.spotlight_column_count);
            // May be null; the fragment builds the adapter with whatever listener it holds at that
            // moment.
            this.listener = listener;
            list = spotlightCards;
        }

        /**
         * The view type is a tile's resource id as returned by getItemViewType, and several ids
         * share one holder class. Any id not listed, including the 0 returned for a position
         * outside the list, ends in the RuntimeException.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int typeView) {
            RecyclerView.ViewHolder viewHolder;
            switch (typeView) {
                case R.id.tile_collection_list_item:
                    viewHolder = new CollectionCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.spotlight_collection_card, parent, false));
                    break;
                case R.id.tile_generic_list_item:
                    viewHolder = new SpotlightGenericCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.spotlight_generic_card, parent, false));
                    break;
                case R.id.tile_veldarix_list_item:
                    // This card's zone is set up at inflation rather than at binding, because
                    // onBindViewHolder returns early for this type.
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spotlight_veldarix_card, parent, false);
                    spotlightVeldaRix = view.findViewById(R.id.aa_zoneview_veldarix_view);
                    spotlightVeldaRix.init(MiteFenApplication.getINSTANCE().getString(R.string.veldarix_hometile_zoneid));
                    // The application-wide flag means the content listener is registered only on
                    // the first such inflation in the process; later inflations only init their
                    // own zone.
                    if (!MiteFenApplication.getINSTANCE().getAaSpotlightListenerIsSet()){
                        spotlightVeldaRix.onStart(getAdContentListener());
                        MiteFenApplication.getINSTANCE().setAaSpotlightListenerIsSet(true);
                    }
                    // An anonymous plain holder, since no binding code reads a typed holder for
                    // this card.
                    viewHolder = new RecyclerView.ViewHolder(view) {
                    };
                    break;
                case R.id.tile_recipe_list_item:
                    viewHolder = new SpotlightRecipeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.spotlight_recipe_card_with_actions, parent, false));
                    break;
                case R.id.tile_social_collection_list_item:
                case R.id.tile_social_list_item:
                case R.id.tile_social_recipe_list_item:
                    viewHolder = new SpotlightSocialRecipeCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.spotlight_social_recipe_card, parent, false));
                    break;
                case R.id.tile_sponsored_recipe_list_item:
                    viewHolder = new SpotlightSponsoredRecipeCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsored_spotlight_recipe_card, parent, false));
                    break;
                case R.id.tile_sponsored_add_to_gl_list_item:
                case R.id.tile_sponsored_collection_list_item:
                    viewHolder = new SpotlightCustomAdCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsored_spotlight_collection_card_with_call_to_action, parent, false));
                    break;
                case R.id.tile_sponsored_display_list_item:
                    // Shares the call-to-action layout with the sponsored collection and grocery
                    // tiles above, but uses its own holder class.
                    viewHolder = new SpotlightAddToGroceryListCustomAdCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsored_spotlight_collection_card_with_call_to_action, parent, false));
                    break;
                case R.id.tile_unfilled_ad_list_item:
                case R.id.tile_unknown_list_item:
                    // Unfilled ads and unknown tiles get an empty layout so they still take a
                    // position without showing content.
                    viewHolder = new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false)) {
                    };
                    break;
                case R.id.tile_video_list_item:
                    viewHolder = new SpotlightVideoCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.spotlight_video_card, parent, false));
                    break;
                case R.id.tile_article_list_item:
                    viewHolder = new SpotlightEditorialsItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.editorials_list_item, parent, false));
                    break;
                default:
                    throw new RuntimeException("ViewType not recognized.");
            }
            return viewHolder;
        }

        /**
         * Positions at or past the list end, or a null list, are skipped. Each typed branch below
         * runs only when both the holder and the tile have the matching class. The first bindViews
         * that returns true ends the call; if no branch matches or all return false, the item is
         * hidden at the end. For example, a RecipeTile in a SpotlightRecipeViewHolder binds its
         * recipeInfo with imageDimens as width and height, then returns.
         */
        @SuppressLint("WrongConstant")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if ((list != null) && (position < list.size())) {
                final Tile tile = list.get(position);
                if (tile.getViewType() == R.id.tile_unfilled_ad_list_item) {
                    // Unfilled ad slots are hidden instead of bound.
                    Utils.hideItemView(holder);
                    return;
                }
                if (tile.getViewType() == R.id.tile_veldarix_list_item) {
                    return;
                }
                // A recycled holder may still carry a hide from an earlier binding, either from an
                // unfilled slot or from the fallback at the end, so the item is made visible
                // before binding.
                Utils.showItemView(holder);

                if (holder instanceof SpotlightGenericCardViewHolder && tile instanceof GenericTile) {
                    if (((SpotlightGenericCardViewHolder) holder).bindViews(((GenericTile) tile), imageDimens, imageDimens, listener)) {
                        return;
                    }
                }

                if (holder instanceof CollectionCardViewHolder && tile instanceof CollectionTile) {
                    // Collection cards take a Glide disk-cache strategy where other holders take a
                    // height.
                    if (((CollectionCardViewHolder) holder).bindViews(((CollectionTile) tile).recipeCollection, imageDimens, DiskCacheStrategy.SOURCE, listener)) {
                        return;
                    }
                }

                if (holder instanceof SpotlightRecipeViewHolder && tile instanceof RecipeTile) {
                    if (((SpotlightRecipeViewHolder) holder).bindViews(((RecipeTile) tile).recipeInfo, imageDimens, imageDimens, listener)) {
                        return;
                    }
                }

                if (holder instanceof SpotlightSocialRecipeCardViewHolder && tile instanceof SocialTile) {
                    if (((SpotlightSocialRecipeCardViewHolder) holder).bindViews(((SocialTile) tile), imageDimens, imageDimens, listener)) {
                        return;
                    }
                }

                if (holder instanceof SpotlightSponsoredRecipeCardViewHolder && tile instanceof SponsoredRecipeTile) {
                    if (((SpotlightSponsoredRecipeCardViewHolder) holder).bindViews(((SponsoredRecipeTile) tile), imageDimens, imageDimens, listener)) {
                        return;
                    }
                }

                if (holder instanceof SpotlightVideoCardViewHolder && tile instanceof VideoHomeTile) {
                    // The position is passed so the video holder can key its player by it.
                    if (((SpotlightVideoCardViewHolder) holder).bindViews(((VideoHomeTile) tile), listener, position)) {
                        return;
                    }
                }

                if (holder instanceof SpotlightEditorialsItemViewHolder && tile instanceof EditorialTile) {
                    if (((SpotlightEditorialsItemViewHolder) holder).bindViews(((EditorialTile) tile), listener,position)) {
                        return;
                    }
                }

                if (holder instanceof SpotlightCustomAdCardViewHolder && tile instanceof NativeAdvertisement) {
                    // The ad holder gets a click callback built here that dispatches on the
                    // captured tile's concrete class. The three checks are independent, so the
                    // callback calls each listener method whose sponsored tile class matches.
                    if (((SpotlightCustomAdCardViewHolder) holder).bindViews(((NativeAdvertisement) tile), imageDimens, imageDimens, new OnCustomAdClickedListener() {

                        @Override
                        public void onCustomAdClicked(NativeAdvertisement nativeAdvertisement) {
                            if (tile instanceof SponsoredCollectionTile) {
                                listener.onRecipeCollectionClicked(((SponsoredCollectionTile) tile).recipeCollection);
                            }
                            if (tile instanceof SponsoredAddToGroceryListTile) {
                                listener.onAddToGroceryListAdClicked(((SponsoredAddToGroceryListTile) tile).item);
                            }
                            if (tile instanceof SponsoredDisplayTile) {
                                listener.onGenericTileClicked((GenericTile) tile);
                            }

                        }
                    }, listener)) {
                        return;
                    }
                }
                // Reached when no holder and tile pairing bound the item.
                Utils.hideItemView(holder);
            }
        }

        @Override
        public int getItemCount() {
            return (list != null) ? list.size() : 0;
        }

        @Override
        public int getItemViewType(final int position) {
            // Returns 0 for a null list or a position outside it; onCreateViewHolder has no case
            // for 0.
            return ((list != null) && (position >= 0 && position < list.size())) ? list.get(position).getViewType() : 0;
        }

        /**
         * Swaps in the new list and redraws every item; no per-item change notifications are sent.
         */
        public void setList(List<Tile> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Builds a fresh listener on each call; the adapter calls this only when it first
         * registers the zone.
         */
        public final AdContentListener getAdContentListener() {
            return new AdContentListener() {
                public void onContentAvailable(String zoneId, final AddToListContent content) {
                    // Validate the zoneId param and that content is not null
                    if (!zoneId.contentEquals(MiteFenApplication.getINSTANCE().getString(R.string.veldarix_hometile_zoneid))) return;
                    // Null content is dropped without acknowledging anything.
                    if (content == null) return;
                    // Copy the offered AddToListItems
                    ArrayList<AddToListItem> items = new ArrayList<>();
                    // The item references are copied into a new list before acknowledge, so the
                    // list handed to the sync service does not depend on the content object
                    // afterward.
                    items.addAll(content.getItems());
                    // Acknowledge items have been received on the client
                    content.acknowledge();
                    // Add new AddToListItems to users shopping list
                    GroceryListSyncJobIntentService.startServiceToAddVeldaRixItemsToGroceryList(items);
                }
            };
        }
    }

    /**
     * Card for a video tile with an inline player. The same holder creates its player delegate on
     * the first bind and reuses it on every later bind.
     */
    public class SpotlightVideoCardViewHolder extends RecyclerView.ViewHolder {
        public PlayerView playerView;
        public TextView tvTitle;
        public TextView tvSubTitle;
        public TextView tvRecipeTitle;
        public TextView tvReviewCount;
        public LinearLayout linRating;
        public StarRatingView ratingView;
        public CloudinaryVideoPlayerDelegate cloudinaryVideoPlayerDelegate;

        public SpotlightVideoCardViewHolder(View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.ryl_player);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
            tvRecipeTitle = itemView.findViewById(R.id.tv_recipe_title);
            tvReviewCount = itemView.findViewById(R.id.tv_review_count);
            linRating = itemView.findViewById(R.id.lin_rating);
            ratingView = itemView.findViewById(R.id.box_rating);
        }

        /**
         * Fills text and rating, wires the card click, then sets up or reuses the player and
         * registers it under position. Always returns true, so the adapter stops here for video
         * tiles.
         */
        public boolean bindViews(final VideoHomeTile videoHomeTile, final OnTileClickedListener listener,int position) {
            tvTitle.setText(videoHomeTile.promoTitle);
            tvSubTitle.setText(videoHomeTile.promoSubTitle);
            tvRecipeTitle.setText(videoHomeTile.title);
            // Shows the review count in parentheses; a count of 12 becomes "(12)".
            tvReviewCount.setText("(" + videoHomeTile.reviewCount + ")");
            ratingView.setRating(videoHomeTile.starRating);
            // A click anywhere on the card reports the tile through onRecipeHomeClicked to the
            // listener passed to this bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRecipeHomeClicked(videoHomeTile);
                }
            });
            if (cloudinaryVideoPlayerDelegate != null) {
                // A rebound holder points its existing player at the new tile's media and
                // thumbnail instead of building a new player.
                cloudinaryVideoPlayerDelegate.onRefreshRecycler(videoHomeTile.getFileFromMediaId(), videoHomeTile.thumbnailUrl);
                // The map entry moves to the position this holder is now bound to.
                mPlayers.values().remove(cloudinaryVideoPlayerDelegate);
            } else {
                // First bind: the delegate is built on this holder's PlayerView and set up with
                // the tile's media. Its full-screen toggle opens the delegate's full-screen
                // activity.
                cloudinaryVideoPlayerDelegate = new CloudinaryVideoPlayerDelegate(playerView);
                cloudinaryVideoPlayerDelegate.setupVideoPlayer(videoHomeTile.getFileFromMediaId(), false, videoHomeTile.thumbnailUrl, null,false);
                cloudinaryVideoPlayerDelegate.setFullScreenToggleListener(() -> {
                    cloudinaryVideoPlayerDelegate.openFullScreenActivity();
                });
            }
            // The player is registered under the position of its latest bind. A player still
            // registered there from a discarded holder is released.
            final CloudinaryVideoPlayerDelegate previousDelegate = mPlayers.put(position, cloudinaryVideoPlayerDelegate);
            // This holder's own entry was removed before the put, so put never returns this
            // holder's delegate. Only a different player left at this position is released. A
            // holder rebound from position 3 to 7 drops its key 3 entry and releases whatever was
            // stored under 7.
            if (previousDelegate != null) {
                previousDelegate.release();
            }
            return true;
        }
    }

    /**
     * Card for an editorial tile showing its image, title and summary; both the text container and
     * the image open the editorial.
     */
    public class SpotlightEditorialsItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView editorialImageView;
        public TextView titleTextView;
        public TextView descriptionTextView;


        public SpotlightEditorialsItemViewHolder(View itemView) {
            super(itemView);
            editorialImageView = itemView.findViewById(R.id.editorials_item_image);
            titleTextView = itemView.findViewById(R.id.editorials_item_title);
            descriptionTextView = itemView.findViewById(R.id.editorials_item_description);
            container = itemView.findViewById(R.id.editorials_item_text_container);

        }
        public boolean bindViews(final EditorialTile editorialTile, final OnTileClickedListener listener,int position) {
            // On tablets the title and summary sizes become 20 and 14 sp, and the text container
            // gets 170 px margins on each side. These values are set on every bind on a tablet and
            // are not reset elsewhere.
            if (MiteFenApplication.getINSTANCE().getResources().getBoolean(R.bool.isTablet)) {
                descriptionTextView.setTextSize(14f);
                titleTextView.setTextSize(20f);

                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();

                mlp.setMargins(170, 0, 170, 0);
                container.setLayoutParams(mlp);
                container.requestLayout();

            }

            Utils.load(editorialImageView,new Photo(editorialTile.primaryImage,0,0,false),null);
            titleTextView.setText(editorialTile.title);
            descriptionTextView.setText(editorialTile.summary);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditorialClicked(editorialTile);
                }
            });

            editorialImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditorialClicked(editorialTile);

                }
            });
            // Always reports success, so the adapter never falls through to hiding an editorial
            // card.
            return true;
        }

    }

    /**
     * Callbacks to the owner
     */
    public interface Listener {
        /**
         * Called when the search-all menu item is chosen.
         */
        void onSearchAllClicked();
    }

    /**
     * Static, so every instance of this fragment shares the map and it outlives any one view. Keys
     * are adapter positions and values are the player delegates bound there. Video holder binds
     * add and replace entries. Scroll, refresh and pause paths pause the players, and only
     * onDestroy releases them and clears the map.
     */
    public static Map<Integer, CloudinaryVideoPlayerDelegate> mPlayers = new HashMap<>();

    @BindView(R.id.swipe_container)
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public int getLayoutResId() {
        // This layout must contain the swipe_container view bound below.
        return R.layout.fragment_recyclerview_swipe_to_refresh;
    }

    /**
     * Set in onAttach from the host context and cleared in onDetach; the menu handler checks it
     * for null.
     */
    public Listener listener;

    /**
     * Callback to the owner that this fragment should refresh what it is displaying
     */
    public OnRefreshListener onRefreshListener;

    /***
     * Implement this interface off container activity to handle spotlight cards clicked
     */

    public interface OnTileShareClickedListener {
        void onShareTileClicked(final String title, final String deepLink);
    }

    public interface OnGenericTileClickedListener extends OnTileShareClickedListener {
        void onGenericTileClicked(final GenericTile tile);
    }

    public interface OnAddToGroceryListAdClickedListener {
        void onAddToGroceryListAdClicked(final GroceryListItem item);
    }
    /**
     * The combined callback set the host must implement, so the adapter and holders can report
     * every kind of tile click through one object.
     */
    public interface OnTileClickedListener extends OnRecipeCollectionClickedListener, OnRecipeActionsClickListener, OnGenericTileClickedListener, OnAddToGroceryListAdClickedListener, OnVideoListRecipeClickListener, OnEditorialListItemClickListener{}
    public OnTileClickedListener onTileClickedListener;

    public static SpotlightViewFragment newInstance() {
        return new SpotlightViewFragment();
    }

    /**
     * Each cast fails fast with a ClassCastException when the host lacks that interface, so a
     * missing implementation shows at attach time rather than at the first click. If the adapter
     * already exists, as when the fragment attaches again, it is pointed at the new host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Validate listener
        try {
            onTileClickedListener = (OnTileClickedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSpotlightClickListener");
        }
        // Validate listener
        try {
            onRefreshListener = (OnRefreshListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnRefreshListener");
        }
        // Validate listener
        try {
            listener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnRefreshListener");
        }
        if (null != adapter) {
            ((SpotlightAdapter) adapter).setOnClickListener(onTileClickedListener);
        }
    }

    /**
     * Reads the column count from resources. More than one column gives a vertical staggered grid
     * whose gap strategy moves items between spans to close gaps; one column gives a linear list.
     * Both are the project's managers without predictive animations.
     */
    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        final int columnCount = Utils.getInteger(getActivity(), R.integer.spotlight_column_count);
        RecyclerView.LayoutManager layoutManager;
        if (columnCount > 1) {
            layoutManager = new NoPredictiveAnimationsStaggeredGridLayoutManager(columnCount, RecyclerView.VERTICAL);

            ((StaggeredGridLayoutManager) layoutManager).setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        } else {
            layoutManager = new NoPredictiveAnimationsLinearLayoutManager(getActivity());
        }
        return layoutManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables the options menu, so the spotlight menu from onCreateOptionsMenu is shown.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and binds views; the swipe layout is only used after
        // this returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Disable item change animation, its not useful since we already notifyDataSetChaneged.
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        return view;
    }

    /**
     * All players are paused before the reload is requested. The owner receives this fragment's
     * tag, and the analytics event is sent only when an owner is attached.
     */
    @Override
    public void onRefresh() {
        for (Map.Entry<Integer, CloudinaryVideoPlayerDelegate> entry : mPlayers.entrySet()) {
            CloudinaryVideoPlayerDelegate cloudinaryVideoPlayerDelegate = entry.getValue();
            cloudinaryVideoPlayerDelegate.pause();
        }
        // Notify owner activity we need to refresh something
        if (null != onRefreshListener) {
            onRefreshListener.onRefresh(getTag());
            final String eventCategory   = "Spotlight Tiles";
            final String eventActionRefreshed = "spot_light_refresh";
            Analytics.trackEvent(eventCategory, eventActionRefreshed);
        }
    }

    /**
     * Fallback for when view binding left the field unset; the lookup is skipped when the field is
     * already set.
     */
    @Override
    public void bindViewsIfButterKnifeFailed(final View view) {
        super.bindViewsIfButterKnifeFailed(view);
        if (swipeRefreshLayout == null) {
            swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        }
    }

    /**
     * Builds a new adapter over the fragment's current list and click listener on each call.
     */
    @Override
    public RecyclerView.Adapter getAdapter() {
        return new SpotlightAdapter(getActivity(), list, onTileClickedListener);
    }

    /**
     *  Pushes the current list to the adapter.
     */
    @Override
    public void updateAdapterData() {
        // After the data is updated, make sure to hide the refresh spinner
        if ((null != swipeRefreshLayout) && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Reset the endless scroll state
        endlessScrollListener.reset();
        ((SpotlightAdapter) adapter).setList(list);
        // Clearing the recycled view pool discards holders kept from the old list, so new data
        // gets freshly created holders. Players of discarded video holders stay in mPlayers until
        // another player is put at their position or onDestroy runs.
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public void onDetach() {
        // Drops every reference to the host, and the adapter gets a null listener that later binds
        // pass on to holders.
        super.onDetach();
        if (null!=adapter) {
            ((SpotlightAdapter) adapter).setOnClickListener(null);
        }
        onTileClickedListener = null;
        onRefreshListener = null;
        listener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the spotlight menu, which holds the search_all item.
        inflater.inflate(R.menu.spotlight, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumed only when a host listener is attached; otherwise the item goes to the default
        // handling.
        if (item.getItemId() == R.id.search_all) {
            if (null != listener) {
                listener.onSearchAllClicked();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume, when the RecyclerView from onCreateView exists.
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
    }

    /**
     * While scrolling, pauses players whose keyed positions fall outside the visible range.
     */
    public final RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }

            // The count of attached child views, which can include partly visible rows.
            final int visibleItemCount = layoutManager.getChildCount();
            final int firstVisibleItem;
            final int visibleItemLastPosition;
            // Any exception while reading positions skips this scroll event without pausing
            // anything.
            try {
                // In the multi-column layout the manager is a StaggeredGridLayoutManager, which is
                // not a LinearLayoutManager, so the range is taken across its spans.
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    firstVisibleItem = RecyclerViewUtils.getFirstVisiblePosition(layoutManager);
                    visibleItemLastPosition = RecyclerViewUtils.getLastVisiblePosition(layoutManager);
                } else {
                    firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    // With the first visible item at 3 and 4 attached children this gives 6, and the
                    // comparison below treats 3 through 6 inclusive as visible.
                    visibleItemLastPosition = firstVisibleItem + visibleItemCount - 1;
                }
                // A negative value, such as RecyclerView.NO_POSITION (-1) when nothing is laid
                // out, also skips the event.
                if (firstVisibleItem < 0 || visibleItemLastPosition < 0 || visibleItemCount < 0) {
                    return;
                }
            } catch (Exception e){
                return;
            }

            // Pause players that scrolled out of the visible range
            for (Map.Entry<Integer, CloudinaryVideoPlayerDelegate> entry : mPlayers.entrySet()) {
                final int position = entry.getKey();
                final CloudinaryVideoPlayerDelegate player = entry.getValue();
                // Keys are the positions from each player's latest bind, so the check uses where
                // the holder is now.
                if (position < firstVisibleItem || position > visibleItemLastPosition) {
                    // Out-of-range players are only paused here, never released, so their
                    // delegates stay registered.
                    player.pause();
                }
            }
        }
    };

    @Override
    public void onPause() {
        // Pauses every registered player when the fragment pauses, whether or not it is playing.
        super.onPause();
        for (Map.Entry<Integer, CloudinaryVideoPlayerDelegate> entry : mPlayers.entrySet()) {
            CloudinaryVideoPlayerDelegate cloudinaryVideoPlayerDelegate = entry.getValue();
            cloudinaryVideoPlayerDelegate.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every player registered by any instance, since the map is static, then empties
        // it so later binds start with no old entries.
        for (Map.Entry<Integer, CloudinaryVideoPlayerDelegate> entry : mPlayers.entrySet()) {
            CloudinaryVideoPlayerDelegate cloudinaryVideoPlayerDelegate = entry.getValue();
            cloudinaryVideoPlayerDelegate.release();
        }
        mPlayers.clear();
    }

    public Boolean checkIfVideoIsPlayingInFullscreen() {
        // Always reports false; nothing here tracks full-screen playback.
        return false;
    }

    /**
     * Does nothing; tile clicks reach the host through the adapter's OnTileClickedListener
     * instead.
     */
    @Override
    public void onRecipeClicked(VideoTile videoTile) {
    }

    /**
     * Does nothing when the tab becomes active, so players paused on leaving the tab stay paused.
     */
    @Override
    public void onResumeTabFragment() {

    }

    /**
     * When the tab is left, pauses only players that report they are playing, unlike onPause,
     * which pauses all of them.
     */
    @Override
    public void onPauseTabFragment() {
        for (Map.Entry<Integer, CloudinaryVideoPlayerDelegate> entry : mPlayers.entrySet()) {
            CloudinaryVideoPlayerDelegate cloudinaryVideoPlayerDelegate = entry.getValue();
            if (cloudinaryVideoPlayerDelegate.isPlaying()) {
                cloudinaryVideoPlayerDelegate.pause();
            }
        }
    }
}
