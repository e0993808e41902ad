/*
 * Dialog for adding a meal plan entry: the user types a name and picks a date on the calendar, a
 * meal type in the spinner and, for recipes, servings. Typed text is matched case-insensitively
 * against the recipe list. A full title match turns the pending item into a recipe entry, and
 * anything else into a note entry holding the text. Each change to the text, date, spinner or
 * selected recipe ends in showAddButtonIfReady, which shows the toolbar add action only for a
 * valid item. Tapping add passes the item to the hosting activity, which must implement
 * MealPlannerAddListener, and then closes the dialog.
 */
package com.mitefen.android.mealplanner.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseDialogFragment;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.mealplanner.model.api.MealPlanNoteItem;
import com.mitefen.android.mealplanner.model.api.MealPlanRecipeItem;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.search.view.autocomplete.SearchMyRecipesAutocompleteAdapter;
import com.mitefen.android.util.ui.Utils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import icepick.State;

import java.util.ArrayList;

import org.joda.time.LocalDate;

public class MealPlannerAddDialogFragment extends BaseMealPlannerDialogFragment {

	public static MealPlannerAddDialogFragment newInstance(MealPlanItem item) {
		MealPlannerAddDialogFragment fragment = new MealPlannerAddDialogFragment();

		Bundle args = new Bundle();
		// Puts the item into the fragment arguments under the key Item.
		args.putParcelable("Item", item);
		fragment.setArguments(args);

		return fragment;
	}

	public MenuItem addItem;
	/**
	 * 48dp converted to pixels once per fragment instance, using the application context.
	 */
	public final int MARGIN_BEFORE_ADD = Utils.convertDpToPixel(MiteFenApplication.getINSTANCE(), 48);
	/**
	 * Saved and restored with instance state through Icepick, so a recreated dialog keeps its
	 * autocomplete list.
	 */
	@State private ArrayList<RecipeDetail> recipes;

	public MealPlannerAddListener listener;
	
	public final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Undoes the Integer.MAX_VALUE threshold set after a dropdown pick, so further typing
			// brings suggestions back after one character.
			textEntryView.setThreshold(1);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* NoOp */ }

		@Override
		public void afterTextChanged(Editable s) {
			// If the trimmed text still equals the current note text or recipe title, the item is
			// kept and only the add button is refreshed. Otherwise the text is matched again,
			// which may replace the item.
			if(mealPlanItem instanceof MealPlanNoteItem
					&& s.toString().trim().equals(((MealPlanNoteItem) mealPlanItem).text)) {
				showAddButtonIfReady();
				return;
			}
			else if(mealPlanItem instanceof MealPlanRecipeItem
					&& ((MealPlanRecipeItem) mealPlanItem).recipe.getTitle().equals(s.toString().trim())) {
				showAddButtonIfReady();
				return;
			}

			RecipeDetail detail = findMatchingRecipe();
			setSelectedRecipe(detail);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time when the host activity does not implement the listener.
			listener = (MealPlannerAddListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MealPlannerAddListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(listener != null) {
			// onAttach runs before onCreate, so the listener is already set when recipes are
			// requested here.
			listener.onRecipesRequested();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		toolbar.inflateMenu(R.menu.meal_planner_add);
		addItem = toolbar.getMenu().findItem(R.id.action_meal_planner_add_add);
		setupItemEntryToolbar();

		Window window = getActivity().getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		// When the window draws the system bar backgrounds, the toolbar's top padding grows by the
		// status bar height.
		if((attrs.flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) == WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) {
			toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + Utils.getStatusBarHeight(getContext()), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showAddButtonIfReady();

		// Focus and the keyboard are given only when the entry is still empty.
		if(TextUtils.isEmpty(textEntryView.getText())) {
			textEntryView.requestFocus();
			Utils.showKeyboard(textEntryView);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_meal_planner_add_add: {
				// An invalid item hides the add action and consumes the click without adding
				// anything.
				if(!mealPlanItem.isValid()) {
					item.setVisible(false);
					return true;
				}

				if(listener != null) { listener.onMealPlanItemAdded(mealPlanItem); }
				Utils.hideKeyboard(textEntryView);
				dismiss();
				return true;
			}
		}

		return super.onMenuItemClick(item);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Callbacks arriving after detach see a null listener and skip notifying.
		listener = null;
	}

	@Override
	public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
		super.onDateSelected(widget, date, selected);

		// The date goes to whichever item is current; setSelectedRecipe copies the calendar date
		// into each newly built item.
		mealPlanItem.setDate(new LocalDate(date.getDate()));

		showAddButtonIfReady();
	}

	public final void setupItemEntryToolbar() {
		textEntryView.setThreshold(1);
		textEntryView.setHint(getString(R.string.meal_planner_add_hint));
		// The watcher is added from a posted runnable, so it is attached only after the current
		// message finishes; text changes made before then do not run it.
		textEntryView.post(new Runnable() {
			@Override
			public void run() {
				textEntryView.addTextChangedListener(textWatcher);
			}
		});

		textEntryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecipeDetail recipe = (RecipeDetail)(textEntryView.getAdapter().getItem(position));

				setSelectedRecipe(recipe);

				textEntryView.post(new Runnable() {
					@Override
					public void run() {
						textEntryView.setSelection(textEntryView.getText().length());
					}
				});
				textEntryView.setThreshold(Integer.MAX_VALUE);	//Prevent popup containing "no matches"
				Utils.hideKeyboard(textEntryView);
				calendarView.requestFocus();
			}
		});

		// Feeds recipes that were restored or received before the views existed into the
		// autocomplete.
		onRecipesChanged(recipes);
	}

	public final void setSelectedRecipe(RecipeDetail recipe) {
		// With no match, the item becomes a note holding the trimmed text, shown on a red
		// background without a photo.
		if(recipe == null) {
			mealPlanItem = new MealPlanNoteItem(textEntryView.getText().toString().trim());
			backgroundImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.big_oven_red));
			backgroundImage.setImageDrawable(null);
			backgroundImageScrim.setVisibility(View.GONE);
		}
		else {
			// Picking the same recipe again returns here, leaving the item, its date and its meal
			// type as they are.
			if(mealPlanItem instanceof MealPlanRecipeItem && ((MealPlanRecipeItem)mealPlanItem).recipe.id == recipe.id) { return; }

			mealPlanItem = new MealPlanRecipeItem(recipe, recipe.getServings());
			setRecipeViews();

			textEntryView.dismissDropDown();

			//Set the servings picker automatically to 'recipe serving size'
			if(recipe.getServings() < (servingsPicker.getValues().length - 1)) {
				servingsPicker.setSelectedItem((int) recipe.getServings() - 1);
			}
			else {
				servingsPicker.setSelectedItem(servingsPicker.getValues().length - 1);
			}
		}

		// A freshly built item lacks the dialog's date and meal type, so both are copied from the
		// calendar and spinner when those have a selection.
		if(calendarView.getSelectedDate() != null) {
			mealPlanItem.setDate(new LocalDate(calendarView.getSelectedDate().getDate()));
		}

		if(spinner.getSelectedItem() != null) {
			mealPlanItem.mealType = (Integer)spinner.getSelectedItem();
		}

		showAddButtonIfReady();
	}

	public final RecipeDetail findMatchingRecipe() {
		// Returns the first recipe whose title equals the trimmed text ignoring case, or null when
		// there is no list, no text or no match.
		if(recipes == null) return null;
		if(TextUtils.isEmpty(textEntryView.getText())) return null;
		String text = textEntryView.getText().toString().trim();

		for(RecipeDetail detail : recipes) {
			if(text.equalsIgnoreCase(detail.getTitle())) {
				return detail;
			}
		}

		return null;
	}

	public void onRecipesChanged(ArrayList<RecipeDetail> recipes) {
		if(recipes == null) return;

		// Copies the list so that appending the current recipe leaves the caller's list unchanged.
		this.recipes = new ArrayList<>(recipes);

		if(mealPlanItem instanceof MealPlanRecipeItem) {
			// The current recipe is appended when the supplied list lacks it, so its title still
			// matches.
			RecipeDetail current = ((MealPlanRecipeItem) mealPlanItem).recipe;
			boolean present = false;
			for(RecipeDetail detail : this.recipes) {
				if(detail.id == current.id) { present = true; break; }
			}
			if(!present) { this.recipes.add(current); }
		}

		if(textEntryView == null) return;	//We haven't set up yet, recipes will be handled when we do

		// The adapter is created on the first call with a view and updated on later ones.
		SearchMyRecipesAutocompleteAdapter adapter = (SearchMyRecipesAutocompleteAdapter)textEntryView.getAdapter();
		if(adapter == null) {
			adapter = new SearchMyRecipesAutocompleteAdapter(getContext(), this.recipes);
			textEntryView.setAdapter(adapter);
		}
		else {
			adapter.setRecipes(this.recipes);
		}

		if(mealPlanItem instanceof MealPlanRecipeItem) { return; }	//It should match and we don't need to hide the keyboard/autocomplete

		//May need to do some stuff with the selected recipe
		if(!TextUtils.isEmpty(textEntryView.getText()))
		{
			RecipeDetail detail = findMatchingRecipe();
			setSelectedRecipe(detail);
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		super.onItemSelected(adapterView, view, position, id);
		// Copies the spinner's meal type into the current item.
		mealPlanItem.mealType = (Integer)spinner.getSelectedItem();
		showAddButtonIfReady();
	}

	public final void showAddButtonIfReady() {
		// The entry's right margin is 0 while the add action is visible and MARGIN_BEFORE_ADD
		// otherwise.
		addItem.setVisible(mealPlanItem.isValid());
		((ViewGroup.MarginLayoutParams)(textEntryView.getLayoutParams())).rightMargin = mealPlanItem.isValid() ? 0 : MARGIN_BEFORE_ADD;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		super.onNothingSelected(adapterView);
		showAddButtonIfReady();
	}

	/**
	 * Extends the base dismiss listener; onRecipesRequested is called from onCreate and
	 * onMealPlanItemAdded from the add action.
	 */
	public interface MealPlannerAddListener extends BaseDialogFragment.DialogFragmentDismissListener {
		void onMealPlanItemAdded(MealPlanItem mealPlanItem);
		void onRecipesRequested();
	}
}
