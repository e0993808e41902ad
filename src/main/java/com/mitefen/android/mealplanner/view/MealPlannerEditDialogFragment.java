/*
 * Shows a dialog for editing or deleting one meal-plan item that is passed in through the fragment
 * arguments, and reports the result to the hosting activity. onCreate reads the item from saved
 * state or the arguments, and onCreateView adds the save and delete menu. A note item gets
 * editable text, and save is hidden while that text is empty; any other item gets read-only text.
 * Save hands mealPlanItemCopy to the listener, while delete hands over the original mealPlanItem.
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

import com.mitefen.android.R;
import com.mitefen.android.base.BaseDialogFragment;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.mealplanner.model.api.MealPlanNoteItem;
import com.mitefen.android.mealplanner.model.api.MealPlanRecipeItem;
import com.mitefen.android.util.ui.Utils;

public class MealPlannerEditDialogFragment extends BaseMealPlannerDialogFragment {
	public static MealPlannerEditDialogFragment newInstance(MealPlanItem initItem) {
		MealPlannerEditDialogFragment f = new MealPlannerEditDialogFragment();
		
		Bundle args = new Bundle();
		// The "Item" key must match the key that onCreate reads back.
		args.putParcelable("Item", initItem);
	
		f.setArguments(args);
		
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The host activity must implement the listener; a failed cast is rethrown with a
			// message that names the missing interface.
			listener = (MealPlannerEditListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MealPlannerEditListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the fragment is re-created, the saved state is preferred over the original
		// arguments.
		if (savedInstanceState != null) {
			mealPlanItem = savedInstanceState.getParcelable("Item");
		} else {
			if (getArguments() != null) {
				mealPlanItem = getArguments().getParcelable("Item");
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		toolbar.inflateMenu(R.menu.meal_planner_edit);
		
		saveItem = toolbar.getMenu().findItem(R.id.save);
		
		if (mealPlanItem instanceof MealPlanNoteItem) {
			textEntryView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Save is visible only while the note text is non-empty, so deleting the last
					// character hides it again.
					saveItem.setVisible(!TextUtils.isEmpty(textEntryView.getText().toString()));
				}

				@Override
				public void afterTextChanged(Editable s) {}
			});
		} else {
			// Items that are not notes only display their text and cannot be edited or cleared.
			Utils.disableEditing(textEntryView);
			textEntryView.setClearable(false);
		}
		
		return rootView;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save:
			// After onDetach the listener is null, so save does nothing, but the click is still
			// reported as handled.
			if (listener != null) {
				// The copy carries the date and meal edits; the note text and servings join it.
				if (mealPlanItemCopy instanceof MealPlanNoteItem) {
					((MealPlanNoteItem)mealPlanItemCopy).text = textEntryView.getText().toString();
				} else if (mealPlanItemCopy instanceof MealPlanRecipeItem) {
					((MealPlanRecipeItem)mealPlanItemCopy).servings = ((MealPlanRecipeItem)mealPlanItem).servings;
				}
				
				listener.onMealPlanItemEdited(mealPlanItemCopy);
				// The keyboard is hidden before dismiss so it does not stay open once the dialog
				// is gone.
				Utils.hideKeyboard(textEntryView);
				dismiss();
			}
			return true;
		case R.id.delete:
			if (listener != null) {
				// Delete reports the original item rather than the edited copy.
				listener.onMealPlanItemDeleted(mealPlanItem);
				dismiss();
			}
			return true;
		}
		
		// Menu ids other than save and delete are left unhandled.
		return false;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		// Dropping the activity reference ensures no callback reaches an activity that has been
		// detached.
		listener = null;
	}
	
	public interface MealPlannerEditListener extends BaseDialogFragment.DialogFragmentDismissListener {
		void onMealPlanItemDeleted(MealPlanItem item);
		void onMealPlanItemEdited(MealPlanItem item);
	}
	
	public MealPlannerEditListener listener;
	public MenuItem saveItem;

}
