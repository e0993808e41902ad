/*
 * Shows a dialog for editing one grocery list item's name, quantity, notes and department.
 * newInstance places the item, the title string id and the button string ids in the arguments, and
 * onCreate reads the item back on first creation. getContentView binds the four fields and fills
 * them from that item. The positive button, or Go, Done or the save action in the department
 * field, runs updateItem. updateItem writes the field text back into the same item object, passes
 * it to the host activity through OnGroceryListItemEditListener and dismisses; onAttach requires
 * the host to implement that listener.
 */
package com.mitefen.android.grocerylist.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.base.BaseDialogFragment;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;

import icepick.State;

/**
 * Customize the contents of a "container" dialog for editing a grocery list item
 */

public class GroceryListEditDialogFragment extends BaseDialogFragment {
    /**
     * Handle returned by ButterKnife.bind, released in onDestroyView.
     */
    public Unbinder unbinder;
    public OnGroceryListItemEditListener listener;

    @BindView(R.id.nameEditText)
    public EditText nameEditText;

    @BindView(R.id.quantityEditText)
    public EditText quantityEditText;

    @BindView(R.id.notesEditText)
    public EditText notesEditText;

    @BindView(R.id.departmentEditText)
    public EditText departmentEditText;

    @State
    GroceryListItem itemToEdit;

    public interface OnGroceryListItemEditListener {
        void onItemEdited(GroceryListItem item);
    }

    public static GroceryListEditDialogFragment newInstance(GroceryListItem groceryListItemToDisplay) {
        GroceryListEditDialogFragment fragment = new GroceryListEditDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("GroceryListItemToEdit", groceryListItemToDisplay);
        args.putInt("positiveButtonTextResId", R.string.update_action_title);
        args.putInt("negativeButtonTextResId", R.string.button_cancel);
        args.putInt("titleResId", R.string.edit_item_title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails here, at attach time, with a
            // message naming the activity.
            listener = (OnGroceryListItemEditListener) activity;
        } catch (ClassCastException e) {
            // Activity did not implement OnGroceryListItemEditListener
            throw new ClassCastException(activity.toString() + " must implement OnGroceryListItemEditListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only on first creation, so a recreated dialog does not reset
        // itemToEdit to the item it was first given.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                itemToEdit = getArguments().getParcelable("GroceryListItemToEdit");
            }
        }
    }

    @Override
    public View getContentView(LayoutInflater layoutInflater, ViewGroup parent) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grocery_list_edit, parent, false);
        unbinder = ButterKnife.bind(this, view);
        // Requires itemToEdit to have been set by onCreate; a null item fails here.
        nameEditText.setText(itemToEdit.name);
        quantityEditText.setText(itemToEdit.displayQuantity);
        notesEditText.setText(itemToEdit.notes);
        departmentEditText.setText(itemToEdit.department);
        departmentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == R.id.action_save) {
                    // Soft keyboard "Go", "Done" or save action pressed.
                    updateItem();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs after updateItem.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound EditText fields. A second unbind throws, so this must run only once per
        // created view.
        unbinder.unbind();
    }

    @Override
    public View.OnClickListener getPositiveOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateItem();
            }
        };
    }

    public final void updateItem() {
        // Edits the item in place, so the listener receives the same object with all four fields
        // overwritten by the current text, even fields the user left unchanged.
        itemToEdit.name = nameEditText.getText().toString();
        itemToEdit.displayQuantity = quantityEditText.getText().toString();
        itemToEdit.notes = notesEditText.getText().toString();
        itemToEdit.department = departmentEditText.getText().toString();
        if (listener != null) {
            listener.onItemEdited(itemToEdit);
        }

        dismiss();
    }

    @Override
    public View.OnClickListener getNegativeOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    @Override
    public View.OnClickListener getNeutralOnClickListener() {
        // Null means the dialog has no neutral button action.
        return null;
    }
}
