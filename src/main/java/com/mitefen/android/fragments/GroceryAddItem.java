/*
 * Dialog for adding a grocery-list entry, or editing one, in the local database. Given an item, it
 * starts in edit mode: the title names the item, the fields are prefilled, and saving updates the
 * row by its GUID. Without an item, saving adds a new entry. Save checks that a name was typed,
 * fills in and capitalises the department, opens the database, writes, closes it, refreshes the
 * owning GroceryListFragment and dismisses. An instance re-created without its list fragment
 * closes itself in onCreate.
 */
package com.mitefen.android.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.R;
import com.mitefen.android.adapters.GroceryListDBAdapter;
import com.mitefen.android.api.models.grocery.MyGroceryListItem;
import com.mitefen.android.utilities.Consts;

public class GroceryAddItem extends DialogFragment {

    EditText new_item;
    EditText new_quantity;
    EditText new_note;
    EditText new_department;
    /**
     * Null means add mode; otherwise it is the entry being edited, whose GUID picks the row to
     * update.
     */
    MyGroceryListItem groceryItem;
    
    private GroceryListDBAdapter db_adapter;

    /**
     * Refreshed after each save; onCreate also checks it to decide whether the dialog may stay
     * open.
     */
    private GroceryListFragment groceryFragment;
    
    /**
     * Used by the framework when it recreates the dialog; such an instance closes itself.
     */
    public GroceryAddItem() {
    }
    
    public GroceryAddItem(GroceryListFragment groceryFragment) {
        this.groceryFragment = groceryFragment;
    }
    
    public GroceryAddItem(MyGroceryListItem groceryItem, GroceryListFragment groceryFragment) {
        this.groceryItem = groceryItem;
        this.groceryFragment = groceryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.groceryFragment == null) {
            // The list fragment and item are not kept across recreation, so the dialog closes.
            dismiss();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.dialog_add_to_grocery_list, container, false);

        this.new_item = (EditText) myView.findViewById(R.id.item_edit);
        this.new_quantity = (EditText) myView.findViewById(R.id.item_quantity_edit);
        this.new_note = (EditText) myView.findViewById(R.id.item_notes_edit);
        this.new_department = (EditText) myView.findViewById(R.id.item_department_edit);

        if (this.groceryItem != null) {
            this.getDialog().setTitle(getString(R.string.dialog_title_edit_grocery_list_item, 
                    this.groceryItem.getName()));
            
            this.new_item.setText(this.groceryItem.getName());
            this.new_quantity.setText(this.groceryItem.getDisplayQuantity());
            this.new_note.setText(this.groceryItem.getNotes());
            this.new_department.setText(this.groceryItem.getDepartment());
        } else {
            this.getDialog().setTitle(getString(R.string.dialog_title_add_grocery_list_item)); 
        }
        
        // Database adapter held by the application; it is opened just before and closed just after
        // each write.
        this.db_adapter = ((MiteFenApplication)getActivity().getApplication()).getDatabase();
        
        Button cancel_item = (Button) myView.findViewById(R.id.cancel);
        // Only the save button is shown.
        cancel_item.setVisibility(View.GONE);
        
        Button add_item = (Button)myView.findViewById(R.id.add_item);
        add_item.setText(getString(R.string.button_save));
        add_item.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // An empty name only shows a toast; the dialog stays open with its input.
                if (new_item.getText().toString().length() < 1) {
                    showError(getString(R.string.alert_msg_error_no_name));
                } else {
                    // A blank department becomes the department_other string. The first letter is
                    // then upper-cased and the rest kept, so "dairy" becomes "Dairy"; substring(0,
                    // 1) cannot fail here because the string is never empty.
                    String department = (new_department.getText().toString().length() < 1 ? 
                            getString(R.string.department_other) : new_department.getText().toString());
                    department = department.substring(0, 1).toUpperCase() + 
                            department.substring(1, department.length());
                    
                    String notes = new_note.getText().toString().length() < 1 ? "" : new_note.getText().toString();
                    String quantity = new_quantity.getText().toString().length() < 1 ? "" : new_quantity.getText().toString();
                    
                    db_adapter.open();
                    
                    // Edit mode overwrites the existing row; add mode inserts a new one.
                    if (groceryItem != null) {
                        db_adapter.updateItem(groceryItem.getGUID(), new_item.getText().toString(), quantity, notes, department);
                    } else {
                        db_adapter.addGroceryListEntry(new_item.getText().toString(), 
                                quantity, notes, department, false);
                    }
                    
                    db_adapter.close();
                    
                    // Called after the write and close so the list fragment can show the change.
                    groceryFragment.refresh();
                    
                    getDialog().dismiss();
                }
             }
        });
        
        // When Consts.isNook() is true the dialog gets a white background and the fields get extra
        // padding.
        if(Consts.isNook()){
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            new_item.setPadding(6, 6, 6, 6);
            new_quantity.setPadding(6, 6, 6, 6);
            new_note.setPadding(6, 6, 6, 6);
            new_department.setPadding(6, 6, 6, 6);
        }
        
        return myView;
    }
    
    private void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
