/*
 * Builds coloured, serif-styled ingredient lines for recipe ingredients and grocery list items.
 * Each populate overload first assembles one plain string from the model's quantity, unit, name
 * and notes. It then sets that string as a spannable text. Finally it lays colour spans over the
 * character ranges of each piece, using green for measurements and the recipe font colour for the
 * name. The grocery overload also switches strike-through on or off through the paint flags.
 */
package com.mitefen.android.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.api.models.Ingredient;
import com.mitefen.android.api.models.grocery.MyGroceryListItem;

public class IngredientTextView extends TextView {

	public IngredientTextView(final Context context) {
		super(context);
	}

	public IngredientTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public IngredientTextView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each of quantity, unit and name is only used when non-blank. Each non-empty quantity or unit
	 * piece ends in a single space, so the pieces join without any extra separator logic. The span
	 * offsets below are the running sums of those piece lengths.
	 */
	public void populate(final Ingredient recipeItem, final boolean isMetric, final boolean isInstruction) {
		final int grocery_list_measurement_color = getResources().getColor(R.color.green);
		final int grocery_list_item_color = getResources().getColor(R.color.recipe_font_color);
		
		String quantity = "";
		String metric = "";
		String ingredients = "";
		// The metric values are appended as given, while the imperial quantity and unit are
		// trimmed first.
		if (isMetric) {
			if (recipeItem.MetricDisplayQuantity != null && recipeItem.MetricDisplayQuantity.trim().length() > 0) {
				quantity = recipeItem.MetricDisplayQuantity + " ";
			}
			if (recipeItem.MetricUnit != null && recipeItem.MetricUnit.trim().length() > 0) {
				metric = recipeItem.MetricUnit + " ";
			}
		} else {
			if (recipeItem.DisplayQuantity != null && recipeItem.DisplayQuantity.trim().length() > 0) {
				quantity = recipeItem.DisplayQuantity.trim() + " ";
			}
			if (recipeItem.Unit != null && recipeItem.Unit.trim().length() > 0) {
				metric = recipeItem.Unit.trim() + " ";
			}
		}
		if (recipeItem.Name != null && recipeItem.Name.trim().length() > 0) {
			ingredients = recipeItem.Name.trim();
			// Preparation notes are added only when there is a name, and they are joined with ";
			// ".
			if (recipeItem.PreparationNotes != null && !recipeItem.PreparationNotes.equals("")) {
				ingredients += "; " + recipeItem.PreparationNotes;
			}
		}

		// The SPANNABLE buffer type is what makes the cast of getText() to Spannable on the next
		// line valid.
		setText(quantity + metric + ingredients, TextView.BufferType.SPANNABLE);
		Spannable spannable = (Spannable) getText();
		// Imperial example: "1/2", "cup", "milk", "warm" gives "1/2 cup milk; warm". Quantity
		// spans 0–4, unit 4–8, and the name colour runs from 8 to the end.
		int quantity_text_length = (quantity != null && quantity.length() > 0) ? quantity.length() : 0;
		int metric_text_length = (metric != null && metric.length() > 0) ? metric.length() : 0;
		if (quantity != null && quantity.length() > 0) {
			spannable.setSpan(new ForegroundColorSpan(grocery_list_measurement_color), 0, quantity_text_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (metric != null && metric.length() > 0) {
			spannable.setSpan(new ForegroundColorSpan(grocery_list_measurement_color), quantity_text_length, quantity_text_length + metric_text_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (ingredients != null && ingredients.length() > 0) {
			if (isInstruction) {
				spannable.setSpan(new ForegroundColorSpan(grocery_list_item_color), quantity_text_length + metric_text_length, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);				
			} else {
				spannable.setSpan(new ForegroundColorSpan(grocery_list_item_color), quantity_text_length + metric_text_length, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		spannable.setSpan(new CustomTypefaceSpan("serif", Typeface.SERIF), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Unlike the recipe overload, the unit is not read here. The quantity gets its trailing space
	 * only if a name follows. Notes are appended even when the name is empty.
	 */
	public void populate(final MyGroceryListItem groceryItem, final boolean isMetric, final boolean doStrikeThrough) {
		final int grocery_list_measurement_color = getResources().getColor(R.color.green);
		final int grocery_list_item_color = getResources().getColor(R.color.recipe_font_color);
		
		String quantity = "";
		if (groceryItem.getDisplayQuantity() != null && groceryItem.getDisplayQuantity().length() > 0) {
			quantity = groceryItem.getDisplayQuantity().trim();
		}
		// Quantity "2 cups" with name "flour" gives "2 cups " and the text "2 cups flour". A
		// quantity with no name keeps no trailing space.
		quantity += (groceryItem.getName() != null && groceryItem.getName().length() > 0 && quantity.length() > 0) ? " " : "";
		
		String ingredient = "";
		if (groceryItem.getName() != null && groceryItem.getName().length() > 0) {
			ingredient = groceryItem.getName().trim();
		}
		if (groceryItem.notes != null && groceryItem.notes.length() > 0) {
			ingredient += "; " + groceryItem.notes.trim();
		}
		
		setText(quantity + ingredient, TextView.BufferType.SPANNABLE);
		Spannable spannable = (Spannable) getText();
		// The green span covers exactly the quantity plus its separator space, and the item colour
		// covers everything after it.
		spannable.setSpan(new ForegroundColorSpan(grocery_list_measurement_color), 0, quantity.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(grocery_list_item_color), quantity.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if (doStrikeThrough) {
			setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			// This replaces the whole flag set rather than removing one bit, so any strike-through
			// left from an earlier populate call on this view is cleared.
			setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		}
	}
}
