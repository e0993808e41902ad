/*
 * Feeds a RecyclerView with search result tiles, choosing a layout per tile and filling it from
 * recipe data, sponsored content, Google native ads or a VeldaRix zone. setList stores the tiles,
 * inserts VeldaRix placeholder tiles for users who see ads, and preloads recipe images at the
 * column width computed in the constructor. The RecyclerView then gets a resource id per position
 * from getListItemViewType, onCreateListItemViewHolder inflates a matching holder, and
 * onBindListItemViewHolder fills or hides it. The two nested holders register their views with a
 * NativeAdView and copy one NativeAd's assets into them.
 */
package com.mitefen.android.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veldarix.android.sdk.core.atl.AddToListContent;
import com.veldarix.android.sdk.core.atl.AddToListItem;
import com.veldarix.android.sdk.ui.messaging.AdContentListener;
import com.veldarix.android.sdk.ui.view.AaZoneView;
import com.mitefen.android.R;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.spotlight.model.api.NativeAppInstallAdvertisementTile;
import com.mitefen.android.spotlight.model.api.NativeContentAdvertisementTile;
import com.mitefen.android.spotlight.model.api.RecipeTile;
import com.mitefen.android.spotlight.model.api.Tile;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.list.BaseRecyclerViewAdapter;
import com.mitefen.android.util.list.OnCustomAdClickedListener;
import com.mitefen.android.util.list.viewholder.SearchRecipeCardViewHolder;
import com.mitefen.android.util.list.viewholder.SponsoredSearchCardViewHolder;
import com.mitefen.android.util.ui.Photo;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.widgets.StarRatingView;
import com.mitefen.android.widgets.TruncatingTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid or list adapter for recipe search results that mixes recipe tiles with sponsored tiles,
 * native ads and VeldaRix placeholder tiles.
 */
public class AdSupportedRecipeSearchResultsAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Edge length in pixels for square recipe images, reused for binding and for preloading so
     * both request the same size.
     */
    public final int imageDimens;
    /**
     * Passed into each card holder on bind; replaceable through setOnClickListener.
     */
    public OnAdSupportedSearchResultClickedListener onAdSupportedSearchResultClickedListener;
    /**
     * Tiles shown, including any inserted placeholders; may be null, in which case the item count
     * is zero.
     */
    public ArrayList<Tile> list;
    public final DiskCacheStrategy strategy;
    /**
     * Spacing between VeldaRix placeholders; insertAdOnList uses it as a modulus, so it must be
     * positive or the modulo throws ArithmeticException.
     */
    public int searchAdsIterator;
    public static boolean hasExtraItemsToRemove = false;


    public interface OnAdSupportedSearchResultClickedListener extends RecipeSearchResultsAdapter.OnRecipeClickedListener, OnCustomAdClickedListener {}

    /**
     * Column count and ad spacing are read once here, so they stay fixed for the adapter's life.
     */
    public AdSupportedRecipeSearchResultsAdapter(Context context, ArrayList<Tile> list, OnAdSupportedSearchResultClickedListener onAdSupportedSearchResultClickedListener, DiskCacheStrategy strategy) {
        super(context, R.id.search_header_list_item, R.id.search_footer_list_item);
        // One screen width divided by the column count, e.g. a 1080 px screen with 2 columns gives
        // 540 px images.
        this.imageDimens = Utils.getScreenWidthInPixels() / Utils.getInteger(context, R.integer.search_result_column_count);
        this.onAdSupportedSearchResultClickedListener = onAdSupportedSearchResultClickedListener;
        this.list = list;
        // A null strategy falls back to DiskCacheStrategy.RESULT.
        this.strategy = strategy != null ? strategy : DiskCacheStrategy.RESULT;
        // Integer.parseInt throws NumberFormatException if the remote value is empty or not a
        // whole number, which makes construction fail.
        this.searchAdsIterator = Integer.parseInt(MiteFenApplication.getRemoteConfig().getString("search_ads_iterator")); /* how often to place an ad into search results */
    }

    @Override
    public RecyclerView.ViewHolder onCreateListItemViewHolder(ViewGroup parent, int viewType) {
        // Read on each call, so holders created after a view mode change use the new layouts.
        boolean isGridView = Preferences.INSTANCE.getRecipesViewMode().equals("GRID_VIEW");

        /* view types are resource ids reported by the tiles */
        switch(viewType) {
            case R.id.tile_recipe_list_item:
                return new SearchRecipeCardViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(isGridView ? R.layout.search_result_card : R.layout.search_result_list_item, parent, false));

            // All four sponsored tile kinds share one holder class and one layout.
            case R.id.tile_sponsored_add_to_gl_list_item:
            case R.id.tile_sponsored_collection_list_item:
            case R.id.tile_sponsored_display_list_item:
            case R.id.tile_sponsored_recipe_list_item:
                return new SponsoredSearchCardViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(isGridView ? R.layout.sponsored_search_result_card : R.layout.sponsored_search_result_list_item, parent, false));

            case R.id.tile_native_app_install_ad_list_item:
                return new NativeAppInstallViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(isGridView ? R.layout.native_app_install_ad_search_result_card : R.layout.native_app_install_ad_search_result_list_item, parent, false));

            case R.id.tile_native_content_ad_list_item:
                return new NativeContentAdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(isGridView ? R.layout.native_content_ad_search_result_card : R.layout.native_content_ad_search_result_list_item, parent, false));

            // VeldaRix tiles use one card layout in both modes; only the zone id differs between
            // grid and list.
            case R.id.tile_veldarix_list_item:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_result_veldarix_card, parent, false);

                AaZoneView veldaRixAaZoneView = (AaZoneView) itemView.findViewById(R.id.aaZoneView);

                String zoneId = MiteFenApplication.getINSTANCE().getString(isGridView ? R.string.veldarix_recipetile_zoneid : R.string.veldarix_bannerad_zoneid);
                veldaRixAaZoneView.init(zoneId);

                // the VeldaRix content listener is registered only once
                if (!MiteFenApplication.getINSTANCE().getAaRecipeListenerIsSet()) {
                    // The once-only flag lives on the application object, so it holds beyond this
                    // adapter; later VeldaRix cards get init but no onStart call with a listener.
                    veldaRixAaZoneView.onStart(getAdContentListener());
                    MiteFenApplication.getINSTANCE().setAaRecipeListenerIsSet(true);
                }

                // Its tile has type spotlightAd, so onBind returns before any bindViews call and
                // the zone view fills the card.
                return new SearchRecipeCardViewHolder(itemView) {};

            default:
                // Unknown view types, including 0 from getListItemViewType, get an empty plain
                // View so the position still has a holder.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }
    }

    @Override
    public void onBindListItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        /* invalid or out-of-range items are hidden */
        if (list != null) {
            // An invalid tile is hidden rather than removed, so adapter positions stay aligned
            // with the list.
            if (position < 0 || position >= list.size() || !list.get(position).isValid()) {
                Utils.hideItemView(holder);
                return;
            }
        }
        // Shown explicitly because a recycled holder may have been hidden by an earlier bind.
        Utils.showItemView(holder);

        Tile tile = list.get(position);

        /* VeldaRix tiles are filled by their zone view */
        if (tile.type.equals("spotlightAd")) {
            return;
        }

        // bindViews returns a boolean; when it is false the method falls through the remaining
        // checks and ends by hiding the item.
        if (holder instanceof SearchRecipeCardViewHolder
                && tile instanceof RecipeTile
                && ((SearchRecipeCardViewHolder) holder).bindViews(((RecipeTile) tile).recipeInfo, imageDimens, onAdSupportedSearchResultClickedListener)){
            return;
        }

        if (holder instanceof SponsoredSearchCardViewHolder
                && tile instanceof NativeAdvertisement
                && ((SponsoredSearchCardViewHolder) holder).bindViews(((NativeAdvertisement) tile), imageDimens, imageDimens, onAdSupportedSearchResultClickedListener))
        {
            return;
        }

        // Each ad holder is filled only when the tile class matches too, so a mismatched holder
        // and tile reach the final hide.
        if (holder instanceof NativeContentAdViewHolder
                && tile instanceof NativeContentAdvertisementTile) {
            ((NativeContentAdViewHolder) holder).setNativeContentAd((((NativeAdvertisement) tile).getAd()));
            return;
        }

        if (holder instanceof NativeAppInstallViewHolder
                && tile instanceof NativeAppInstallAdvertisementTile) {
            ((NativeAppInstallViewHolder) holder).setNativeAppInstallAd((((NativeAdvertisement) tile).getAd()));
            return;
        }

        /* hide the view, in case it was recycled */
        Utils.hideItemView(holder);
    }

    @Override
    public int getListItemViewType(int position) {
        if (list != null && (position < 0 || position > list.size())) { /* guard against positions outside the results */
            return 0;
        }

        Tile tile;
        tile = list.get(position);

        // A null tile maps to 0, which onCreateListItemViewHolder turns into an empty view.
        if (tile == null) return 0;
        // Placeholder tiles are recognised by their type string rather than through getViewType.
        if (tile.type.equals("spotlightAd")) { /* in-feed VeldaRix tile */
            return R.id.tile_veldarix_list_item;
        } else {
            return tile.getViewType();
        }

    }

    @Override
    public long getListItemId(int position) {
        // Uses the hashCode of the tile's id string; a null list, an out-of-range position or a
        // null id gives 0.
        return list != null
                && position >= 0
                && position < list.size()
                && list.get(position).id != null ? list.get(position).id.hashCode() : 0L;
    }

    @Override
    public int getListItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setOnClickListener(OnAdSupportedSearchResultClickedListener onAdSupportedSearchResultClickedListener) {
        this.onAdSupportedSearchResultClickedListener = onAdSupportedSearchResultClickedListener;
    }

    public void setList(ArrayList<Tile> list) {
        this.list = list;
        // Placeholders go in for users who are not pro, or for pro users with the force-ads
        // preference set; each call reinserts into the list passed in.
        if ((!MiteFenAccountUtils.isProUser()) || (MiteFenAccountUtils.isProUser() && Preferences.INSTANCE.getForceAds())) {
            if (MiteFenApplication.getINSTANCE().getHasVeldaRixAdsToServe()) {
                // Placeholders are inserted only while the application reports VeldaRix ads to
                // serve.
                this.list = insertAdOnList(list);
            }
        }

        /* preload the recipe images */
        if (list != null) {
            Photo photo;
            // Walks this.list, which includes any placeholders; only RecipeTile entries are
            // preloaded.
            for (Tile tile : this.list) {
                if (tile instanceof RecipeTile) {
                    photo = ((RecipeTile) tile).recipeInfo.getPhoto(imageDimens, imageDimens);
                    photo.setStrategy(strategy);
                    photo.setOverrideSize(true);
                    // Each recipe image is fetched at low priority and at the same imageDimens
                    // square used when binding, ahead of its card being shown.
                    Glide.with(context)
                            .load(photo.getPhotoUrl())
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .priority(Priority.LOW)
                            .preload(imageDimens, imageDimens);
                }
            }
        }
    } /* setList() */


    // inserts an VeldaRix placeholder tile every searchAdsIterator positions
    public final ArrayList<Tile> insertAdOnList(List<Tile> list) {
        // A null input yields null, leaving the adapter with no list; an empty input yields an
        // empty list.
        if(list == null) return null;
        ArrayList<Tile> data = new ArrayList<>();
        // One Tile instance is shared by every inserted placeholder.
        Tile tile = new Tile();
        tile.type = "spotlightAd";

        for(int i = 0; i < list.size(); i++) {
            if (i == 0) {
                // The whole input is copied on the first pass only; later passes insert into this
                // copy, shifting the items after each insert to the right.
                data.addAll(list);
            }
            // The index counts positions in the copy after earlier inserts, while the type test
            // reads the input. Example: five recipes with an iterator of 2 get placeholders at
            // indices 0, 2 and 4, giving P R P R P R R R.
            if ((i % searchAdsIterator == 0) && !list.get(i).type.equals("spotlightAd")) {
                data.add(i, tile);
            }
        }
        return data;
    }

    /**
     * Builds a new listener on each call; it reacts only to content for the recipe tile zone id
     * and ignores null content.
     */
    public final AdContentListener getAdContentListener() {
        return new AdContentListener() {
            @Override
            public void onContentAvailable(String s, AddToListContent addToListContent) {

                if (s.contentEquals(MiteFenApplication.getINSTANCE().getString(R.string.veldarix_recipetile_zoneid))) {
                    if(addToListContent == null) {
                        return;
                    } else {
                        // The zone's items are copied into a new list, the content is
                        // acknowledged, and the copy goes to the grocery list sync service.
                        ArrayList<AddToListItem> items = new ArrayList<>();
                        items.addAll(addToListContent.getItems());
                        addToListContent.acknowledge();
                        GroceryListSyncJobIntentService.startServiceToAddVeldaRixItemsToGroceryList(items);
                    }
                }
            }
        };
    }

    /**
     * Holds one native app-install ad card; views are bound and registered in the constructor,
     * then filled per ad by setNativeAppInstallAd.
     */
    public static class NativeAppInstallViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image)
        public ImageView imageView;
        @BindView(R.id.headline)
        public TruncatingTextView headlineTextView;
        @BindView(R.id.app_icon)
        public ImageView appIconView;
        @BindView(R.id.price)
        public TextView priceTextView;
        @BindView(R.id.ratingView)
        public StarRatingView starRatingView;
        @BindView(R.id.call_to_action_button)
        public Button callToActionButton;
        @BindView(R.id.body)
        public TruncatingTextView bodyTextView;
        @BindView(R.id.native_install_ad)
        public NativeAdView adView;

        /**
         * The width and height of the app icon.
         */
        public final int appInstallIconDimens;

        /**
         * The width and height of the main image.
         */
        public final int imageDimens;

        public NativeAppInstallViewHolder(View itemView) {
            super(itemView);
            // 36 dp in pixels for this context's screen, used as the icon's square size.
            appInstallIconDimens = Utils.convertDpToPixel(itemView.getContext(), 36);

            // Same width-per-column formula as the adapter's imageDimens.
            imageDimens = Utils.getScreenWidthInPixels() / Utils.getInteger(itemView.getContext(), R.integer.search_result_column_count);
            // Must run before the adView calls below, since adView and the asset views stay null
            // until bound.
            ButterKnife.bind(this, itemView);

            /* Set the media view. */
            adView.setImageView(imageView);

            /* Set other ad assets. */
            adView.setHeadlineView(headlineTextView);
            // Registering each asset view tells the NativeAdView which child shows which asset.
            adView.setIconView(appIconView);
            adView.setPriceView(priceTextView);
            adView.setStarRatingView(starRatingView);
            adView.setCallToActionView(callToActionButton);
            adView.setBodyView(bodyTextView);
        }

        /**
         * Populates the ad views with data from a given {@link NativeAd}.
         *
         * @param nativeAppInstallAd the object containing the ad's assets
         */
        public void setNativeAppInstallAd(NativeAd nativeAppInstallAd) {

            // Only the first image is used; an ad with no images hides the image view, so a
            // recycled row keeps no old image.
            if (!nativeAppInstallAd.getImages().isEmpty()) {
                NativeAd.Image imageAdIcon = nativeAppInstallAd.getImages().get(0);
                Photo photo = new Photo(imageAdIcon.getUri().toString(), imageDimens, imageDimens);
                imageView.setVisibility(View.VISIBLE);
                Utils.load(imageView, photo, null);

            } else {
                imageView.setVisibility(View.GONE);
            }

            headlineTextView.setText(nativeAppInstallAd.getHeadline(), null, 2);

            // With no icon the view is hidden; otherwise, when a call-to-action button exists, the
            // icon's palette sets the button background to its dark muted colour, with upsell_blue
            // as the default.
            if (nativeAppInstallAd.getIcon() == null) {
                appIconView.setVisibility(View.GONE);
            } else {
                appIconView.setVisibility(View.VISIBLE);
                Photo iconPhoto = new Photo(
                        nativeAppInstallAd.getIcon().getUri().toString(),
                        appInstallIconDimens,
                        appInstallIconDimens,
                        true);

                Utils.load(appIconView, iconPhoto, callToActionButton != null ? palette -> {
                    int mutedBlue = ContextCompat.getColor(imageView.getContext(), R.color.upsell_blue);
                    int color = palette.getDarkMutedColor(mutedBlue);
                    callToActionButton.setBackgroundColor(color);
                } : null);
            }

            Utils.setTextAndVisibility(priceTextView, nativeAppInstallAd.getPrice(), View.GONE);

            // The rating is always set but shown only when greater than 0.0.
            starRatingView.setRating(nativeAppInstallAd.getStarRating());
            starRatingView.setVisibility(nativeAppInstallAd.getStarRating() > 0.0 ? View.VISIBLE : View.GONE);

            // This check must follow both visibility updates above, since it reads their results.
            if (starRatingView.getVisibility() == View.VISIBLE
                    && priceTextView.getVisibility() == View.VISIBLE
                    && !starRatingView.getContext().getResources().getBoolean(R.bool.isTablet)
                    && !"LIST_VIEW".equals(Preferences.INSTANCE.getRecipesViewMode())) {
                priceTextView.setVisibility(View.GONE);
                //hide the price view when the star rating is shown on a non-tablet screen outside of list mode
            }

            if (callToActionButton != null) {
                callToActionButton.setText(nativeAppInstallAd.getCallToAction());
            }

            bodyTextView.setText(nativeAppInstallAd.getBody(), null, 3);
            // A null or empty body hides the view.
            bodyTextView.setVisibility(TextUtils.isEmpty(nativeAppInstallAd.getBody()) ? View.GONE : View.VISIBLE);

            // Attaches the ad last, after every asset view holds this ad's content.
            adView.setNativeAd(nativeAppInstallAd);


        }
    }

    /**
     * Holds one native content ad card, showing an advertiser name and sponsor logo instead of an
     * app icon, price and rating.
     */
    public static class NativeContentAdViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image)
        public ImageView imageView;
        @BindView(R.id.headline)
        public TruncatingTextView headlineTextView;
        @BindView(R.id.body)
        public TruncatingTextView bodyTextView;
        @BindView(R.id.sponsor_logo)
        public ImageView logoView;
        @BindView(R.id.advertiser)
        public TruncatingTextView advertiserTextView;
        @BindView(R.id.call_to_action_button)
        public Button callToActionButton;
        @BindView(R.id.native_content_ad)
        public NativeAdView adView;

        /**
         * The width and height of the main image.
         */
        public final int imageDimens;

        /**
         * The width and height of the company's logo view.
         */
        public final int contentLogoDimens;


        public NativeContentAdViewHolder(View itemView) {
            super(itemView);

            imageDimens = Utils.getScreenWidthInPixels() / Utils.getInteger(itemView.getContext(), R.integer.search_result_column_count);
            // 24 dp in pixels, used as the sponsor logo's square size.
            contentLogoDimens = Utils.convertDpToPixel(itemView.getContext(), 24);

            // Must precede the registrations below, which dereference the bound fields.
            ButterKnife.bind(this, itemView);

            // Register the view used for each individual asset.
            adView.setImageView(imageView);
            adView.setHeadlineView(headlineTextView);
            adView.setBodyView(bodyTextView);
            adView.setCallToActionView(callToActionButton);
            adView.setAdvertiserView(advertiserTextView);
        }

        /**
         * Populates the ad views with data from a given {@link NativeAd}.
         *
         * @param nativeContentAd the object containing the ad's assets
         */
        public void setNativeContentAd(final NativeAd nativeContentAd) {

            // Unlike the app-install holder, a null image list is checked here and also hides the
            // image view.
            if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0) {
                String imageUrl = nativeContentAd.getImages().get(0).getUri().toString();
                Photo photo = new Photo(imageUrl, imageDimens, imageDimens);
                imageView.setVisibility(View.VISIBLE);
                Utils.load(imageView, photo, null);
            } else {
                imageView.setVisibility(View.GONE);
            }

            headlineTextView.setText(nativeContentAd.getHeadline(), null, 2);
            bodyTextView.setText(nativeContentAd.getBody(), null, 3);
            // A missing icon, a missing URI or an empty URI string each hide the logo.
            if (nativeContentAd.getIcon() == null
                    || nativeContentAd.getIcon().getUri() == null
                    || TextUtils.isEmpty(nativeContentAd.getIcon().getUri().toString())) {
                logoView.setVisibility(View.GONE);
            } else {
                logoView.setVisibility(View.VISIBLE);
                String logoUrl = nativeContentAd.getIcon().getUri().toString();
                Photo logoPhoto = new Photo(logoUrl, contentLogoDimens, contentLogoDimens, true);
                Utils.load(logoView, logoPhoto, callToActionButton != null ? palette -> {
                    int mutedBlue = ContextCompat.getColor(imageView.getContext(), R.color.upsell_blue);
                    // A null palette falls back to upsell_blue for the button background.
                    int color = palette != null ? palette.getDarkMutedColor(mutedBlue) : mutedBlue;
                    callToActionButton.setBackgroundColor(color);
                } : null);
            }

            // Advertiser text is written only when present; otherwise the view is hidden.
            if (TextUtils.isEmpty(nativeContentAd.getAdvertiser())) {
                advertiserTextView.setVisibility(View.GONE);
            } else {
                advertiserTextView.setText(nativeContentAd.getAdvertiser(), null, 2);
                advertiserTextView.setVisibility(View.VISIBLE);
            }

            if (callToActionButton != null) {
                callToActionButton.setText(nativeContentAd.getCallToAction());
            }

            // Set after all assets are filled, matching the order used for app-install ads.
            adView.setNativeAd(nativeContentAd);
        }
    }
}
