/*
 * Shows a dialog that lists a recipe's ingredients grouped into sections and lets the user pick
 * which ones to add to the grocery list. The sections arrive through the newInstance arguments on
 * first creation and are kept across recreation by the Bridge-managed @State field. If none are
 * available, the host is asked to supply them and the dialog closes. updateAdapter wraps the
 * flattened ingredients in a GroceryListIngredientAdapter inside an
 * EditableSectionedRecyclerViewAdapter. Selection changes come back through onItemSelectionChanged
 * to relabel the add button, and addIngredientsToList hands the checked ingredients to the host
 * before dismissing.
 */
package com.mitefen.android.grocerylist.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.Ingredient;
import com.mitefen.android.util.list.EditableListSectionedAdapterParameters;
import com.mitefen.android.util.list.EditableSectionedRecyclerViewAdapter;
import com.mitefen.android.util.list.OnSelectionChangeListener;
import com.mitefen.android.util.list.Section;
import com.mitefen.android.util.list.SectionedAdapterParameters;
import com.mitefen.android.util.ui.Utils;
import com.livefront.bridge.Bridge;

import icepick.State;

import java.util.ArrayList;

public class GroceryListAddRecipeDialogFragment extends AppCompatDialogFragment
        implements EditableSectionedRecyclerViewAdapter.OnSectionClickedListener<Ingredient>,
        OnSelectionChangeListener<Ingredient> {

    @BindView(R.id.recycler_view) public RecyclerView recyclerView;
    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.cancel_button) public Button cancelButton;
    @BindView(R.id.add_ingredients_button) public TextView addIngredientsButton;

    /**
     * Holds the view bindings made in onCreateView; onDestroyView releases them.
     */
    public Unbinder unbinder;

    public GroceryListIngredientAdapter itemAdapter;
    public EditableSectionedRecyclerViewAdapter<Ingredient> sectionedRecyclerViewAdapter;

    /**
     * Set from the host context in onAttach and cleared in onDetach, so it is null while the
     * dialog is not attached.
     */
    public GroceryListAddDialogListener listener;

    /**
     * Restored by Bridge in onCreate and saved in onSaveInstanceState. It is the same list that is
     * handed to the sectioned adapter.
     */
    @State
    private ArrayList<Section<Ingredient>> sections;

    /**
     * Host-side callbacks: one receives the checked ingredients, and the other is called when the
     * dialog starts without any sections.
     */
    public interface GroceryListAddDialogListener {
        void addIngredientsToGroceryList(ArrayList<Ingredient> itemsToAdd);
        void onIngredientSectionsRequired();
    }

    public GroceryListAddRecipeDialogFragment() {

    }

    /**
     * Stores the sections in the arguments under the same key that onCreate reads on first
     * creation.
     */
    public static GroceryListAddRecipeDialogFragment newInstance(ArrayList<Section<Ingredient>> sections) {

        GroceryListAddRecipeDialogFragment fragment = new GroceryListAddRecipeDialogFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("IngredientSections", sections);
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting context must be the listener
        try {
            // A host that does not implement the listener fails here, at attach time, with a
            // message naming the context, rather than at the first callback.
            listener = (GroceryListAddDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GroceryListAddDialogListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored before sections is checked, so on recreation sections holds the saved
        // list and the arguments are not read again.
        Bridge.restoreInstanceState(this, savedInstanceState);
        if (savedInstanceState == null) {
            // If the bundle is null, this is the first time we've created the fragment
            // Otherwise, we can use the State annotation to persist our objects
            Bundle args = getArguments();
            sections = args.getParcelableArrayList("IngredientSections");
        }
        if (sections == null) {
            // If sections are still null, request them from the listener and close the dialog
            if (listener != null) {
                listener.onIngredientSectionsRequired();
            }
            // Closes when neither the arguments nor the saved state provided sections, after
            // telling the host if one is attached.
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_to_grocery_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Show a vertically scrolling list of ingredients
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Must run after the layout manager is set. The itemAdapter it creates is what the add
        // button's label and enabled state below are read from.
        updateAdapter();

        // Call dismiss when the ActionBar nav arrow is clicked
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // Seeds the button's label and enabled state from the current checked count, since nothing
        // else updates them until a selection change arrives.
        if (itemAdapter != null) {
            if (addIngredientsButton != null) {
                addIngredientsButton.setText(
                        getResources().getQuantityString(R.plurals.add_to_grocery_list_add_ingredients_count,
                                itemAdapter.getCheckedItemCount(),
                                itemAdapter.getCheckedItemCount())
                );
                addIngredientsButton.setEnabled(itemAdapter.getCheckedItemCount() > 0);
            }
        }

        if (addIngredientsButton != null) {
            addIngredientsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addIngredientsToList();
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        // If the window draws the system bar backgrounds, add padding to the top of the toolbar
        // so that the toolbar content stays in the area below the status bar
        if (toolbar != null && (getActivity().getWindow().getAttributes().flags &
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) ==
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) {
            toolbar.setPadding(
                    toolbar.getPaddingLeft(),
                    toolbar.getPaddingTop() + Utils.getStatusBarHeight(getContext()),
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom());
        }

        // Hijack click events on our view so nothing passes through
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // no-op
            }
        });

        return view;

    }

    /**
     * Sends the checked ingredients only when both the host and the item adapter exist, but closes
     * the dialog in every case.
     */
    public final void addIngredientsToList() {

        if (listener != null && itemAdapter != null) {
            listener.addIngredientsToGroceryList(itemAdapter.getCheckedItems());
        }

        dismiss();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the default window title, leaving only the layout's own content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onSectionClicked(Section section) {
        // no-op

    }

    @Override
    public void onSectionEditClicked(Section section) {
        // no-op
    }

    /**
     * Whichever action view was tapped, every item in that section is unchecked through
     * itemAdapter.
     */
    @Override
    public void onSectionActionViewClicked(Section section, View actionView) {
        // Just assume it's the "Clear" action
        if (itemAdapter != null) {
            itemAdapter.uncheckItems(section.getItems());
        }
    }
    
    /**
     * Reuses the adapter already on the recycler view and refreshes its data, or, when there is
     * none, builds the item adapter and the sectioned adapter around it. A view fresh from
     * onCreateView has no adapter, so each new view gets a new pair. The cast assumes any adapter
     * already set is an EditableSectionedRecyclerViewAdapter.
     */
    public final void updateAdapter() {

        if (recyclerView == null || getActivity() == null) {
            // Can't update the adapter if the recycler view is still null,
            // or if we can't access the activity context
            return;
        }

        sectionedRecyclerViewAdapter = (EditableSectionedRecyclerViewAdapter<Ingredient>)
                recyclerView.getAdapter();

        if (sectionedRecyclerViewAdapter == null) {

            ArrayList<Ingredient> allIngredients = getIngredientsFromSections();
            // The full ingredient list is passed in both places; in updateAdapterData the matching
            // second argument of setList is the list of checked ingredients.
            itemAdapter = new GroceryListIngredientAdapter(allIngredients, allIngredients, this);

            // Create the sectioned recycler view adapter
            sectionedRecyclerViewAdapter =
                    new EditableSectionedRecyclerViewAdapter<Ingredient>(
                            getActivity(),
                            new SectionedAdapterParameters(
                                    R.layout.section_header_muted,
                                    R.id.section_title,
                                    R.id.section_action_view,
                                    itemAdapter),
                            new EditableListSectionedAdapterParameters<Ingredient>(
                                    R.layout.clearable_section_header,
                                    R.id.clear_button,
                                    this
                            )
                    );

            sectionedRecyclerViewAdapter.setSections(sections);
            sectionedRecyclerViewAdapter.setEditable(true);
            recyclerView.setAdapter(sectionedRecyclerViewAdapter);

        } else {

            updateAdapterData();
            sectionedRecyclerViewAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Rebuilds the item adapter's lists from sections while keeping the current checked selection.
     * If the adapter reports no checked list, every ingredient is treated as checked. It then
     * pushes the same sections to the sectioned adapter.
     */
    public final void updateAdapterData() {

        if (itemAdapter != null) {

            ArrayList<Ingredient> allIngredients = getIngredientsFromSections();
            ArrayList<Ingredient> checkedIngredients = itemAdapter.getCheckedItems();
            if (checkedIngredients == null) {
                checkedIngredients = allIngredients;
            }

            itemAdapter.setList(allIngredients, checkedIngredients);

        }

        if (sectionedRecyclerViewAdapter != null) {
            sectionedRecyclerViewAdapter.setSections(sections);
        }

    }

    /**
     * Flattens the sections into one new list in section order. Null sections give an empty list,
     * and a ClassCastException from one section is ignored so the remaining sections are still
     * collected.
     */
    public final ArrayList<Ingredient> getIngredientsFromSections() {

        ArrayList<Ingredient> ingredients = new ArrayList<>();

        if (sections == null) {
            return ingredients;
        }

        for(int i = 0; i < sections.size(); i++) {
            try {
                ingredients.addAll(sections.get(i).getItems());
            } catch (ClassCastException e) {
                // No action required
            }
        }

        return ingredients;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, so updateAdapter returns early until a new view is
        // created, while the two adapter fields stay set.
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the @State sections field through Bridge, to be restored in onCreate.
        Bridge.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the state Bridge kept for this fragment once the fragment is destroyed.
        Bridge.clear(this);
    }

    /**
     * The count both picks the plural form and fills the format argument; for example, 3 gives the
     * plural text for three. The button is disabled at 0.
     */
    @Override
    public void onItemSelectionChanged(Ingredient item, boolean selected, int selectedItemCount) {
        if (addIngredientsButton != null) {
            addIngredientsButton.setText(
                    getResources().getQuantityString(R.plurals.add_to_grocery_list_add_ingredients_count,
                            selectedItemCount,
                            selectedItemCount)
            );
            addIngredientsButton.setEnabled(selectedItemCount > 0);
        }
    }
}
