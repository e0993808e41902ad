/*
 * Extends the recipe search-results adapter so that recipe items can be selected several at a
 * time. When a holder is created, the adapter inflates a card or list layout based on the
 * view-mode preference. Each bound item goes through the shared MultiSelector, and taps on the
 * image, title, poster avatar, poster name and indicator are wired up. Those taps toggle selection
 * and report to SelectionStateListener when the selector takes them; otherwise they open the
 * recipe or the poster. A long press on the image turns selection mode on.
 */
package com.mitefen.android.myrecipes.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.multiselector.MultiSelector;
import com.mitefen.android.multiselector.SelectableHolder;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.view.RecipeSearchResultsAdapter;
import com.mitefen.android.util.list.OnSelectionChangeListener;
import com.mitefen.android.util.list.viewholder.SearchRecipeCardViewHolder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectableRecipeSearchResultsAdapter extends RecipeSearchResultsAdapter {

    /**
     * Null until setSelector runs. getSelectedItems allows null, but binding calls the selector
     * without a check, so setSelector must run before any item is bound.
     */
    public MultiSelector selector;
    public SelectionStateListener<RecipeInfo> selectionStateListener;

    public SelectableRecipeSearchResultsAdapter(Context context, List<RecipeInfo> recipes,
                                                final OnRecipeClickedListener resultsViewClickListener, SelectionStateListener<RecipeInfo> listener, final DiskCacheStrategy imageCachingStrategy) {
        super(context, recipes, resultsViewClickListener, imageCachingStrategy);
        selectionStateListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateListItemViewHolder(ViewGroup parent, int viewType) {
        // The mode is read only when the holder is created. An existing holder keeps its layout
        // until it is discarded, which is why the fragment clears the recycled pool when the mode
        // changes.
        boolean isGridViewTemp = Preferences.INSTANCE.getRecipesViewMode().equals("GRID_VIEW");

        switch (viewType) {
            // Only recipe tiles get the selectable holder. Every other view type goes to the
            // parent adapter.
            case R.id.tile_recipe_list_item:
                View searchResultView = LayoutInflater.from(parent.getContext())
                        .inflate(isGridViewTemp ? R.layout.selectable_search_result_card : R.layout.selectable_search_result_list_item, parent, false);
                return new SelectableSearchResultViewHolder(searchResultView);
            default:
                return super.onCreateListItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindListItemViewHolder(final SearchRecipeCardViewHolder holder, final int position) {
        // Out-of-range positions are ignored rather than indexed.
        if (position < 0 || position >= list.size()) return;

        final RecipeInfo recipeInfo = list.get(position);

        //Entries without a valid recipe id are not bound.
        if (recipeInfo.id <= 0) {
            return;
        }

        super.onBindListItemViewHolder(holder, position);

        // Lets the selector apply its selectable and selected state for this position to the
        // holder.
        if (holder instanceof SelectableHolder) {
            selector.bindHolder((SelectableHolder) holder, position);
        }

        if (!(holder instanceof SelectableSearchResultViewHolder)) {
            return;
        }

        SelectableSearchResultViewHolder selectableSearchResultViewHolder = (SelectableSearchResultViewHolder) holder;
        // When tapSelection returns true the tap was taken as a selection change, and the listener
        // gets the new state plus the total selected count. The position is read with
        // getAdapterPosition at click time, while recipeInfo is the item captured at bind time.
        selectableSearchResultViewHolder.baseCardViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selector.tapSelection((SelectableHolder)holder)) {
                    if (selectionStateListener != null) {
                        selectionStateListener.onItemSelectionChanged(recipeInfo, selector.isSelected(holder.getAdapterPosition()), selector.getSelectedPositions().size());
                    }
                } else {
                    if (onResultClickedListener != null) {
                        onResultClickedListener.onRecipeClicked(recipeInfo);
                    }
                }
            }
        });

        ((SelectableSearchResultViewHolder)holder).baseCardViewHolder.titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selector.tapSelection((SelectableHolder)holder)) {
                    if (selectionStateListener != null) {
                        selectionStateListener.onItemSelectionChanged(recipeInfo, selector.isSelected(holder.getAdapterPosition()), selector.getSelectedPositions().size());
                    }
                } else {
                    if (onResultClickedListener != null) {
                        onResultClickedListener.onRecipeClicked(recipeInfo);
                    }
                }
            }
        });


        ((SelectableSearchResultViewHolder)holder).posterViewHolder.posterAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selector.tapSelection((SelectableHolder)holder)) {
                    if (selectionStateListener != null) {
                        selectionStateListener.onItemSelectionChanged(recipeInfo, selector.isSelected(holder.getAdapterPosition()), selector.getSelectedPositions().size());
                    }
                } else {
                    if (onResultClickedListener != null) {
                        onResultClickedListener.onUserClicked(recipeInfo.poster);
                    }
                }
            }
        });

        ((SelectableSearchResultViewHolder)holder).posterViewHolder.posterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selector.tapSelection((SelectableHolder)holder)) {
                    if (selectionStateListener != null) {
                        selectionStateListener.onItemSelectionChanged(recipeInfo, selector.isSelected(holder.getAdapterPosition()), selector.getSelectedPositions().size());
                    }
                } else {
                    if (onResultClickedListener != null) {
                        onResultClickedListener.onUserClicked(recipeInfo.poster);
                    }
                }
            }
        });

        ((SelectableSearchResultViewHolder)holder).baseCardViewHolder.imageView.setLongClickable(true);
        ((SelectableSearchResultViewHolder)holder).baseCardViewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // wasSelectable is true when the selector was not yet selectable, so
                // onSelectionStateToggledOn fires only for the press that starts selection mode.
                // The press toggles this item without calling onItemSelectionChanged, and it is
                // always consumed.
                boolean wasSelectable = !selector.isSelectable();
                selector.setSelectable(true);
                selector.tapSelection((SelectableHolder) holder);
                if (wasSelectable && selectionStateListener != null) {
                    selectionStateListener.onSelectionStateToggledOn();
                }
                return true;
            }
        });

        ((SelectableSearchResultViewHolder)holder).selectedIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indicator only toggles selection; a tap on it never opens anything.
                if (selector.tapSelection((SelectableHolder) holder)) {
                    if (selectionStateListener != null) {
                        selectionStateListener.onItemSelectionChanged(recipeInfo, selector.isSelected(holder.getAdapterPosition()), selector.getSelectedPositions().size());
                    }
                }
            }
        });

        // Grid cards only. With a photo, START_OF is set to 0, so the title is not placed before
        // the indicator, and the indicator border is white. Without a photo, the title ends before
        // the indicator and the border is dark grey.
        if("GRID_VIEW".equals(Preferences.INSTANCE.getRecipesViewMode())) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((SelectableSearchResultViewHolder)holder).baseCardViewHolder.titleTextView.getLayoutParams();
            if(!recipeInfo.doesNotHaveALegitimatePhotoUrl()) {
                layoutParams.addRule(RelativeLayout.START_OF, 0);

                // Setting our border color
                ((SelectableSearchResultViewHolder) holder).selectedIndicator.setBorderColor(Color.WHITE);
            } else {
                layoutParams.addRule(RelativeLayout.START_OF, R.id.iv_selected_indicator);

                // Setting our border color
                ((SelectableSearchResultViewHolder) holder).selectedIndicator.setBorderColor(ContextCompat.getColor(context, R.color.ingredient_dark_grey));
            }
        }
    }

    public void setSelectionStateListener(SelectionStateListener<RecipeInfo> selectionStateListener) {
        this.selectionStateListener = selectionStateListener;
    }

    public MultiSelector getSelector() {
        return selector;
    }

    public void setSelector(MultiSelector selector) {
        this.selector = selector;
        // Rebinds every item so that existing holders pick up the new selector.
        notifyDataSetChanged();
    }

    @Override
    public long getListItemId(int position) {
        return super.getListItemId(position);
    }

    /**
     * Turns the selected positions into items and skips positions outside the current list, for
     * example positions left over after items were removed.
     */
    public ArrayList<RecipeInfo> getSelectedItems() {
        ArrayList<RecipeInfo> items = new ArrayList<>();

        if(selector == null) {
            return items;
        }

        for (int i = 0; i < selector.getSelectedPositions().size(); i++) {
            int position = selector.getSelectedPositions().get(i);
            if (position < list.size() && position >= 0) {
                items.add(this.list.get(position));
            }
        }

        return items;
    }

    /**
     * Adds a callback for the moment selection mode is switched on.
     */
    public interface SelectionStateListener<T> extends OnSelectionChangeListener<T> {
        void onSelectionStateToggledOn();
    }

    public static class SelectableSearchResultViewHolder extends SearchRecipeCardViewHolder implements SelectableHolder {
        @BindView(R.id.iv_selected_indicator)
        public CircleImageView selectedIndicator;
        @BindView(R.id.selected_scrim)
        public View selectedScrim;

        /**
         * Shared by all holders. SELECTED_DRAWABLE is loaded from the application instance when
         * the class is first initialised.
         */
        public static final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
        public static final Drawable SELECTED_DRAWABLE = ContextCompat.getDrawable(MiteFenApplication.getINSTANCE(), R.drawable.selected_circle);
        public boolean isActivated;
        public boolean isSelectable = false;


        public SelectableSearchResultViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
            isActivated = false;
        }

        @Override
        public void setSelectable(boolean value) {
            isSelectable = value;
            selectedIndicator.setVisibility(value ? View.VISIBLE : View.GONE);
            selectedScrim.setVisibility(value ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setActivated(boolean value) {
            isActivated = value;
            if (isActivated) {
                selectedIndicator.setImageDrawable(SELECTED_DRAWABLE);
            } else {
                this.selectedIndicator.setImageDrawable(TRANSPARENT_DRAWABLE);
            }
        }
    }
}
