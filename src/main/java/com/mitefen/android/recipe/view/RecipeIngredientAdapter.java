/*
 * Lists a recipe's ingredients as two-column rows, with a summary on one side and the quantity and
 * unit on the other. The rows sit inside a base adapter that also has header and footer items. The
 * base adapter calls the list-item methods here for ingredient rows. Every row shares one view
 * type and uses the ingredient's id as its item id. A null ingredient list shows as zero rows.
 */
package com.mitefen.android.recipe.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.Ingredient;
import com.mitefen.android.util.list.BaseRecyclerViewAdapter;
import com.mitefen.android.util.list.viewholder.TwoColumnViewHolder;
import com.mitefen.android.util.ui.Utils;

import java.util.List;

class RecipeIngredientAdapter extends BaseRecyclerViewAdapter<TwoColumnViewHolder> {

    public List<Ingredient> ingredients;

    public RecipeIngredientAdapter(Context context, List<Ingredient> ingredients) {
        super(context, R.id.recipe_ingredients_header_list_item, R.id.recipe_ingredients_footer_list_item);
        this.ingredients = ingredients;
    }

    @Override
    public RecyclerView.ViewHolder onCreateListItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.two_column_list_item, parent, false);
        return new TwoColumnViewHolder(v);
    }

    @Override
    public void onBindListItemViewHolder(TwoColumnViewHolder holder, int position) {
        // If the list is null or shorter than the position, the method returns early and leaves
        // the row unbound.
        if (ingredients == null || position >= ingredients.size()) {
            return;
        }

        // Let ingredient items span the full width of a staggered grid
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            sglp.setFullSpan(true);
        }

        // Alternate backgrounds for readability
        holder.itemView.setBackgroundResource(position % 2 != 0 ? android.R.color.white : R.color.ingredient_item_odd_background_gray);
        Ingredient ingredient = ingredients.get(position);
        // Name and preparation notes are joined with a comma, e.g. name "onion" and notes "diced"
        // give "onion, diced". Either part alone appears without the comma.
        String summaryText = "";
        if (!TextUtils.isEmpty(ingredient.name)) {
            summaryText = ingredient.name;
        }
        if (!TextUtils.isEmpty(ingredient.preparationNotes)) {
            if (!TextUtils.isEmpty(summaryText)) {
                summaryText += ", ";
            }
            summaryText += ingredient.preparationNotes;
        }
        // Quantity and unit are joined by a space, e.g. quantity "2" and unit "cups" give "2
        // cups".
        String detailsText = "";
        if (!TextUtils.isEmpty(ingredient.getDisplayQuantity())) {
            detailsText += ingredient.getDisplayQuantity();
        }
        // hide unit if not set
        if (!TextUtils.isEmpty(ingredient.getUnit())) {
            detailsText += " " + ingredient.getUnit();
        }

        Utils.setTextAndVisibility(holder.detailsTextView, detailsText, View.INVISIBLE);
        holder.summaryTextView.setText(summaryText);
    }

    @Override
    public int getListItemCount() {
        return ingredients != null ? ingredients.size() : 0;
    }

    @Override
    public long getListItemId(int position) {
        // The item id comes from the ingredient's id, or 0 when there is no list.
        return ingredients != null ? ingredients.get(position).id : 0;
    }

    @Override
    public int getListItemViewType(int position) {
        // Every ingredient row reports the same view type, so one two-column layout serves all of
        // them.
        return R.id.viewholder_type_ingredient;
    }
}
