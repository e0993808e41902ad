/*
 * Shows a recipe's ingredients as rows with a check box, and keeps its own list of checked
 * ingredients, which setList fills with a copy. A tap on a row flips that ingredient's membership
 * in the list, updates the box at once, and calls the listener with the ingredient, its new state
 * and the checked count. uncheckItems removes several ingredients in one go and rebinds every row.
 * Membership is tested with contains and remove, so it follows Ingredient's equals.
 */
package com.mitefen.android.grocerylist.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.Ingredient;
import com.mitefen.android.util.list.OnSelectionChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A recipe's ingredients, each with a check box; the checked ones are what the add dialog adds to
 * the grocery list. Every change of a check is reported with the new checked count.
 */
public class GroceryListIngredientAdapter extends RecyclerView.Adapter<GroceryListIngredientAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            text = itemView.findViewById(R.id.text);
        }
    }

    /**
     * Held by reference, not copied; a null list counts as empty in getItemCount.
     */
    public List<Ingredient> ingredients;
    public final ArrayList<Ingredient> checkedIngredients = new ArrayList<>();
    public final OnSelectionChangeListener<Ingredient> listener;

    public GroceryListIngredientAdapter(List<Ingredient> ingredients, List<Ingredient> checkedIngredients, OnSelectionChangeListener<Ingredient> listener) {
        this.listener = listener;
        setList(ingredients, checkedIngredients);
    }

    public void setList(List<Ingredient> ingredients, List<Ingredient> checkedIngredients) {
        this.ingredients = ingredients;
        // a copy: the caller may pass the same list twice
        ArrayList<Ingredient> checked = new ArrayList<>(checkedIngredients);
        // Clearing before copying would empty the caller's list when it is this very list, as in
        // setList(x, adapter.checkedIngredients). Copying first keeps those checks.
        this.checkedIngredients.clear();
        this.checkedIngredients.addAll(checked);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grocery_list_ingredient_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Ingredient ingredient = ingredients.get(position);
        StringBuilder text = new StringBuilder();
        // An empty or null quantity or unit is skipped together with its trailing space. This
        // gives "2 cups flour", or just "salt" when both are empty.
        if (!TextUtils.isEmpty(ingredient.getDisplayQuantity())) text.append(ingredient.getDisplayQuantity()).append(' ');
        if (!TextUtils.isEmpty(ingredient.getUnit())) text.append(ingredient.getUnit()).append(' ');
        text.append(ingredient.name);
        holder.text.setText(text.toString());
        // Rows are recycled, so each bind must reset the box from checkedIngredients rather than
        // keep the state of the row's previous ingredient.
        holder.checkBox.setChecked(checkedIngredients.contains(ingredient));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the list, not from the check box, so the list stays the
                // one source of truth.
                boolean checked = !checkedIngredients.contains(ingredient);
                if (checked) checkedIngredients.add(ingredient);
                else checkedIngredients.remove(ingredient);
                holder.checkBox.setChecked(checked);
                // The count is read after the add or remove, so it already includes this change.
                if (listener != null) listener.onItemSelectionChanged(ingredient, checked, getCheckedItemCount());
            }
        });
    }

    @Override
    public int getItemCount() {
        return ingredients != null ? ingredients.size() : 0;
    }

    public int getCheckedItemCount() {
        return checkedIngredients.size();
    }

    public ArrayList<Ingredient> getCheckedItems() {
        // A copy, so callers can't change the adapter's checks through the returned list.
        return new ArrayList<>(checkedIngredients);
    }

    public void uncheckItems(List<Ingredient> items) {
        checkedIngredients.removeAll(items);
        notifyDataSetChanged();
        // A single callback stands for the whole batch: it names only the first item and carries
        // the count after removal. An empty list sends no callback at all.
        if (listener != null && !items.isEmpty()) listener.onItemSelectionChanged(items.get(0), false, getCheckedItemCount());
    }
}
