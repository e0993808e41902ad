/*
 * Shows recipe search results as cards or list rows between a header and footer handled by
 * BaseRecyclerViewAdapter, and can place an ad tile first. setList decides whether to prepend a
 * placeholder entry with id 0, stores the list, and preloads photos of recipe snapshots through
 * Glide at tile size. getListItemViewType maps id 0 to the ad type and other entries to the recipe
 * type. onCreateListItemViewHolder inflates a grid or list layout for recipes from the stored view
 * mode, or an ad zone view for the placeholder. The ad content listener is attached only while an
 * application flag is unset, and it forwards add-to-list items from the recipe tile zone to the
 * grocery list sync service.
 */
package com.mitefen.android.search.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.android.sdk.core.atl.AddToListItem;
import com.veldarix.android.sdk.ui.messaging.AdContentListener;
import com.veldarix.android.sdk.ui.view.AaZoneView;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.list.BaseRecyclerViewAdapter;
import com.mitefen.android.util.list.OnUserClickedListener;
import com.mitefen.android.util.list.viewholder.SearchRecipeCardViewHolder;
import com.mitefen.android.util.ui.Photo;
import com.mitefen.android.util.ui.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class RecipeSearchResultsAdapter extends BaseRecyclerViewAdapter<SearchRecipeCardViewHolder> {

    /**
     * Passed to each holder at bind time; it can be replaced through setOnClickListener.
     */
    public OnRecipeClickedListener onResultClickedListener;
    /**
     * After setList this can hold the ad placeholder at index 0, so every position, id and count
     * includes it.
     */
    public List<RecipeInfo> list;

    /**
     * Square tile size in pixels: the screen width divided by the search column count. For
     * example, 1080 / 3 = 360. It is used both for binding and for preloading.
     */
    public final int imageDimens;
    public final DiskCacheStrategy strategy;

    public RecipeSearchResultsAdapter(Context context,
                                      List<RecipeInfo> list,
                                      OnRecipeClickedListener onResultClickedListener,
                                      DiskCacheStrategy strategy) {
        // Hands the header and footer view type ids to the base adapter, which lays them out
        // around the list items.
        super(context, R.id.search_header_list_item, R.id.search_footer_list_item);

        this.onResultClickedListener = onResultClickedListener;
        this.list = list;
        this.imageDimens = Utils.getScreenWidthInPixels() / Utils.getInteger(context, R.integer.search_result_column_count);

        // A null strategy falls back to RESULT.
        this.strategy = strategy != null ? strategy : DiskCacheStrategy.RESULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateListItemViewHolder(ViewGroup parent, int viewType) {
        final View view;

        // The view mode is read when a holder is created, so holders created earlier keep the
        // layout they were inflated with.
        boolean isGridView = Preferences.INSTANCE.getRecipesViewMode().equals("GRID_VIEW");

        if (viewType == R.id.tile_recipe_list_item) {
            view = LayoutInflater.
                    from(parent.getContext()).
                    inflate(isGridView ? R.layout.search_result_card : R.layout.search_result_list_item,
                            parent,
                            false);
            return new SearchRecipeCardViewHolder(view);
        } else if (viewType == R.id.tile_veldarix_list_item) {
            view = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.search_result_veldarix_card, parent, false);

            AaZoneView adZoneView = (AaZoneView) view.findViewById(R.id.aaZoneView);

            // Grid mode uses the recipe tile zone and list mode uses the banner zone. Only recipe
            // tile content is acted on by getAdContentListener.
            String veldaRixAppZone = MiteFenApplication.getINSTANCE().getString(
                    isGridView
                    ? R.string.veldarix_recipetile_zoneid
                    : R.string.veldarix_bannerad_zoneid
            );
            adZoneView.init(veldaRixAppZone);

            // Only the first ad view created while the application flag is unset gets the content
            // listener. The flag is then set, so later ad views skip this step.
            if (!MiteFenApplication.getINSTANCE().getAaRecipeListenerIsSet()) {
                adZoneView.onStart(getAdContentListener());
                MiteFenApplication.getINSTANCE().setAaRecipeListenerIsSet(true);
            }
        } else {
            // Unknown types throw, including the 0 that getListItemViewType returns for
            // out-of-range positions.
            throw new RuntimeException("ViewType not recognized.");
        }

        // The ad tile reuses the recipe card holder type through an empty anonymous subclass, so
        // it can pass through onBindListItemViewHolder.
        return new SearchRecipeCardViewHolder(view) {};
    }

    @Override
    public void onBindListItemViewHolder(SearchRecipeCardViewHolder viewHolder, int position) {
        // The view is shown before the checks, so the ad placeholder and invalid entries appear
        // without being bound.
        Utils.showItemView(viewHolder);
        RecipeInfo info = list.get(position);

        // Null entries and ids of 0 or below are never bound; this covers the ad placeholder.
        if (info == null || info.id <= 0) {
            return;
        }

        viewHolder.bindViews(info, imageDimens, onResultClickedListener);
    }

    @Override
    public int getListItemViewType(int position) {
        int viewType = 0;

        // Out-of-range positions return 0, which matches no known type.
        if ((position >= 0) && (position < list.size())) {
            // An id of 0 marks the ad placeholder added by insertAdOnList.
            if (list.get(position).id == 0) {
                viewType = R.id.tile_veldarix_list_item;
            } else {
                viewType = R.id.tile_recipe_list_item;
            }
        }

        return viewType;
    }

    @Override
    public long getListItemId(int position) {
        long itemId = 0;

        // The ad placeholder and out-of-range positions both give an id of 0.
        if ((position >= 0) && (position < list.size())) {
            itemId = list.get(position).id;
        }

        return itemId;
    }

    @Override
    public int getListItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setOnClickListener(OnRecipeClickedListener listener) {
        this.onResultClickedListener = listener;
    }

    public void setList(List<RecipeInfo> list) {
        // Ads are added for non-pro users, or pro users with forced ads, and only when VeldaRix
        // has ads to serve.
        if ((!MiteFenAccountUtils.isProUser())
                || (MiteFenAccountUtils.isProUser() && Preferences.INSTANCE.getForceAds())) {
            if (MiteFenApplication.getINSTANCE().getHasVeldaRixAdsToServe()) {
                this.list = insertAdOnList(list);
            } else {
                this.list = list;
            }
        } else {
            this.list = list;
        }

        // Preloading runs over the stored list, after any placeholder has been added.
        if (this.list != null) {
            for (RecipeInfo independentRecipeSnapshot : this.list) {
                // Only RecipeSnapshot entries carry photos; other entries, including the ad
                // placeholder, are skipped.
                if (!(independentRecipeSnapshot instanceof RecipeSnapshot)) {
                    continue;
                }

                RecipeSnapshot snapshot = (RecipeSnapshot) independentRecipeSnapshot;
                // Asks for a photo at the tile size with the adapter's strategy. Glide then
                // preloads its URL at low priority and that size, so bound cards can load from the
                // cache.
                Photo photo = snapshot.getPhoto(imageDimens, imageDimens);
                photo.setStrategy(strategy);
                photo.setOverrideSize(true);

                Glide.with(context)
                        .load(photo.getPhotoUrl())
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .priority(Priority.LOW)
                        .preload(imageDimens, imageDimens);
            }
        }
    }

    /**
     * Returns a new list and leaves the input unchanged. For example, 4 recipes give 5 entries,
     * with the placeholder at 0 and the recipes at 1 to 4. A null input returns null.
     */
    public final List<RecipeInfo> insertAdOnList(List<RecipeInfo> list) {
        if (list == null) {
            return null;
        }

        // Otherwise return a list with an ad inserted at the first position.
        RecipeInfo adRecipeInfo = new RecipeInfo();
        adRecipeInfo.id = 0;

        List<RecipeInfo> newList = new ArrayList<>();
        newList.add(0, adRecipeInfo);
        newList.addAll(list);

        return newList;
    }

    public final AdContentListener getAdContentListener() {
        return (zoneId, content) -> {
            // Content from any other zone, such as the banner zone, is ignored.
            if (!zoneId.contentEquals(MiteFenApplication.getINSTANCE().getString(R.string.veldarix_recipetile_zoneid))) {
                return;
            }

            if (content == null) {
                return;
            }

            // The items are copied into a new list before the content is acknowledged, and the
            // sync service receives that copy.
            ArrayList<AddToListItem> aaAtlItems = new ArrayList<>();
            aaAtlItems.addAll(content.getItems());
            content.acknowledge();

            GroceryListSyncJobIntentService.startServiceToAddVeldaRixItemsToGroceryList(aaAtlItems);
        };
    }

    /**
     * Adds the recipe click callback to the user click callbacks it inherits, so a single listener
     * handles both.
     */
    public interface OnRecipeClickedListener extends OnUserClickedListener {
        void onRecipeClicked(RecipeInfo recipe);
    }
}
