/*
 * Adds a grocery item to the local database, or edits an existing one, depending on whether an
 * item was passed in. The list fragment and the edited item are kept across re-creation, and
 * without a list fragment the dialog closes at once. Saving needs a name and fills in defaults for
 * the other fields. It then writes through the application's GroceryListDBAdapter and asks the
 * list fragment to refresh before dismissing.
 */
package com.mitefen.android.dialogs;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.R;
import com.mitefen.android.adapters.GroceryListDBAdapter;
import com.mitefen.android.api.models.grocery.MyGroceryListItem;
import com.mitefen.android.fragments.GroceryListFragment;

public class GroceryAddItem extends DialogFragment {
	private GroceryListDBAdapter db_adapter;
	EditText new_item;
	EditText new_quantity;
	EditText new_note;
	EditText new_department;
	/**
	 * Null in add mode; when set, the fields start from it and saving updates its row by GUID.
	 */
	MyGroceryListItem groceryItem;
	private GroceryListFragment groceryFragment;
	
	public GroceryAddItem(){
	}
	
	public GroceryAddItem(GroceryListFragment groceryFragment){
		this.groceryFragment = groceryFragment;
	}
	
	public GroceryAddItem(MyGroceryListItem groceryItem,GroceryListFragment groceryFragment){
		this.groceryItem = groceryItem;
		this.groceryFragment = groceryFragment;
	}

	@Override    
	public void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);
		// A re-created instance takes back the edited item and the list fragment it was given.
		if (savedInstanceState != null) {
			groceryItem = savedInstanceState.getParcelable("groceryItem");
			groceryFragment = (GroceryListFragment) getParentFragmentManager().getFragment(savedInstanceState, "groceryFragment");
		}
		// After a restore this is null if no list fragment was saved, as happens when the dialog
		// was built with the empty constructor.
		if (groceryFragment == null) {
			// Without its list fragment the dialog closes rather than save an edit as a new item.
			dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("groceryItem", groceryItem);
		if (groceryFragment != null)
			getParentFragmentManager().putFragment(outState, "groceryFragment", groceryFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View myView = inflater.inflate(R.layout.dialog_add_to_grocery_list,
				container, false);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				R.drawable.bg_card);

		TextView title = (TextView) myView.findViewById(R.id.textTitle);

		new_item = (EditText) myView.findViewById(R.id.item_edit);
		new_quantity = (EditText) myView
				.findViewById(R.id.item_quantity_edit);
		new_note = (EditText) myView.findViewById(R.id.item_notes_edit);
		new_department = (EditText) myView
				.findViewById(R.id.item_department_edit);

		// The mode decides the title and fields: edit mode puts the item's name in the title and
		// fills every field, while add mode leaves them empty.
		if (groceryItem != null) {
			title.setText(getString(
					R.string.dialog_title_edit_grocery_list_item,
					groceryItem.getName()));

			// Setting the default row info.

			new_item.setText(groceryItem.getName());
			new_quantity.setText(groceryItem.getDisplayQuantity());
			new_note.setText(groceryItem.getNotes());
			new_department.setText(groceryItem.getDepartment());
		} else {
			title.setText(getString(R.string.dialog_title_add_grocery_list_item));
		}

		db_adapter = ((MiteFenApplication) getActivity()
				.getApplication()).getDatabase();

		Button cancel = (Button) myView.findViewById(R.id.cancel);
		// Both modes use save as the single action, with the cancel button kept hidden.
		cancel.setVisibility(View.GONE);

		Button add_item = (Button) myView.findViewById(R.id.add_item);
		add_item.setText(getString(R.string.button_save));
		add_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// An item name is required
				if (new_item.getText().toString().length() < 1) {
					// A missing name shows a short toast and leaves the dialog open with the
					// user's input.
					showError(getString(R.string.alert_msg_error_no_name));
				} else {
					String department = "";

					if (new_department.getText().toString().length() < 1) {
						department = getString(R.string.department_other);
					} else {
						department = new_department.getText().toString();
					}
					// Capitalises only the first letter and keeps the rest, so produce becomes
					// Produce and a one-letter a becomes A; an empty department was replaced by
					// the default string above before this runs.
					department = department.substring(0, 1).toUpperCase()
							+ department.substring(1, department.length());

					// Empty notes and quantity are stored as empty strings.
					String notes = "";

					if (new_note.getText().toString().length() < 1) {
						notes = "";
					} else {
						notes = new_note.getText().toString();
					}

					String quantity = "";

					if (new_quantity.getText().toString().length() < 1) {
						quantity = "";
					} else {
						quantity = new_quantity.getText().toString();
					}

					// Add or update the entry in the db
					db_adapter.open();
					// The adapter is opened just before the write and closed right after it; edit
					// mode updates the row by GUID with the new values, add mode inserts a new
					// entry.
					if (groceryItem != null) {
						db_adapter.updateItem(groceryItem.getGUID(), new_item
								.getText().toString(), quantity, notes,
								department);
					} else {
						db_adapter.addGroceryListEntry(
								new_item.getText().toString(), quantity,
								notes, department, false);
					}
					db_adapter.close();

					if (groceryFragment != null) {
						// The list fragment is asked to refresh before the dialog closes, so it
						// can show the saved row.
						groceryFragment.refresh(true);
					}
					getDialog().dismiss();
				}
			}
		});

		return myView;
	}

	// Function that displays an error message
	private void showError(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

}
