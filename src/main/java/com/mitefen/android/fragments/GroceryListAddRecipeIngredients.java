/*
 * Shows a dialog that lists a recipe's ingredients, grouped under the recipe's own headings, each
 * with a checkbox, and writes the checked ones to the grocery list database. The recipe either
 * comes from a factory or is fetched by id with GetRecipe. onPause cancels that fetch, and
 * onResume restarts it while no recipe has arrived. Once a recipe is present, updateList builds
 * the shared allIngredients list and the header map that the adapter shows. Checkbox clicks write
 * back into allIngredients. The add button runs StoreIngredientsInGroceryListDB over that same
 * list, then reports the count to the listener and dismisses the dialog.
 */
package com.mitefen.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.adapters.GroceryListDBAdapter;
import com.mitefen.android.adapters.GroceryListWithHeadersAdapter;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.Ingredient;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.grocery.MyGroceryListItem;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.utilities.Consts;
import com.mitefen.android.utilities.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class GroceryListAddRecipeIngredients extends DialogFragment {
	
	private RecipeExtended recipe;
	/**
	 * Target yield to scale to; updateList divides it by the recipe's YieldNumber to get the
	 * quantity ratio, and it stays null until a factory or the fetched recipe supplies it.
	 */
	private Double recipeScaling;
	private View buttonsLayout;
	private int recipeId;
	private OnDialogCloseListener listener;
	private Button button_add;
	private Button button_cancel;
	private GroceryListDBAdapter db_adapter;
	private GroceryListWithHeadersAdapter headersListAdapter;
	private ExpandableListView headersList;
	private GetRecipe getRecipe;
	/**
	 * Flat list of every non-heading item in recipe order, holding the same objects as the header
	 * map, so a check change made through either is seen by both.
	 */
	private ArrayList<MyGroceryListItem> allIngredients;
	/**
	 * Maps each header name to its items, in the order the headers were first seen.
	 */
	HashMap<String, ArrayList<MyGroceryListItem>> groceryItemsByHeader;
	
	public static GroceryListAddRecipeIngredients newInstance(RecipeExtended recipe, OnDialogCloseListener listener) {
		GroceryListAddRecipeIngredients f = new GroceryListAddRecipeIngredients();
		f.recipe = recipe;
		f.listener = listener;
		// Scaling equals the recipe's own yield here, so the ratio in updateList is 1 and
		// quantities stay as given.
		f.recipeScaling = recipe.YieldNumber;
		return f;
	}
	
	/**
	 * No scaling is given here; GetRecipe sets it to the fetched recipe's yield.
	 */
	public static GroceryListAddRecipeIngredients newInstance(int recipeId, OnDialogCloseListener listener) {
		GroceryListAddRecipeIngredients f = new GroceryListAddRecipeIngredients();
		f.listener = listener;
		f.recipeId = recipeId;
		return f;
	}
	
	public static GroceryListAddRecipeIngredients newInstance(int recipeId, OnDialogCloseListener listener, double recipeScaling) {
		GroceryListAddRecipeIngredients f = new GroceryListAddRecipeIngredients();
		f.listener = listener;
		f.recipeId = recipeId;
		f.recipeScaling = recipeScaling;
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogWithActionBar);
		// A re-created instance takes back the recipe, id and scaling its factory was given.
		if (savedInstanceState != null) {
			recipe = new Gson().fromJson(savedInstanceState.getString("recipe"), RecipeExtended.class);
			recipeId = savedInstanceState.getInt("recipeId");
			recipeScaling = (Double) savedInstanceState.getSerializable("recipeScaling");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// As JSON: the recipe's ingredients and nutrition are not Serializable.
		outState.putString("recipe", new Gson().toJson(recipe));
		outState.putInt("recipeId", recipeId);
		outState.putSerializable("recipeScaling", recipeScaling);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.grocery_list_add, container, false);

		headersList = (ExpandableListView) myView.findViewById(R.id.add_list_headers);
		button_add = (Button) myView.findViewById(R.id.add_items_to_grocery_list);
		button_cancel = (Button) myView.findViewById(R.id.button_cancel);
		buttonsLayout = myView.findViewById(R.id.bottom_buttons_layout);
		
		if (Consts.isNook()) {
			LinearLayout rootLayout = (LinearLayout) myView.findViewById(R.id.layout_root);
			rootLayout.setPadding(8, 8, 8, 8);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		}
		
		button_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new StoreIngredientsInGroceryListDB().execute();
			}
		});
		
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// A recipe that was passed in or restored is shown at once; otherwise it is fetched by id,
		// and the list is built when the fetch returns.
		if (recipe != null)
			updateList();
		else
			getRecipe = (GetRecipe) new GetRecipe(myView).execute(recipeId);
		
		return myView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (getRecipe != null)
			getRecipe.cancel(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts only a fetch that onPause cancelled while no recipe had loaded yet, reusing the
		// current view for the spinner.
		if (recipe == null && getRecipe != null && getRecipe.isCancelled() && getView() != null)
			getRecipe = (GetRecipe) new GetRecipe(getView()).execute(recipeId);
	}
	
	private void updateList() {
		
		allIngredients = new ArrayList<MyGroceryListItem>(recipe.Ingredients.size());
		groceryItemsByHeader = new LinkedHashMap<String, ArrayList<MyGroceryListItem>>();
		
		// Items that come before the first heading row are grouped under the recipe title.
		String currentHeader = recipe.Title;
		
		boolean isMetric =  new PreferencesManager().getPreferences(getActivity().getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE)).isMetric;

		// Example: a scaling of 8 over a yield of 4 gives 2.0, so every quantity is doubled.
		float yieldRatio = (float)(recipeScaling / recipe.YieldNumber);
		List<Ingredient> scaledIngredients = SearchResults.getScaledIngredients(recipe.Ingredients, yieldRatio);
		
		for (Ingredient ingredient : scaledIngredients) {
			
			MyGroceryListItem temp_ingredient = new MyGroceryListItem(ingredient, Integer.toString(recipe.RecipeID), isMetric);
			// Every item starts checked, so pressing add without changes stores all of them.
			temp_ingredient.setIsChecked(true);

			// Heading rows only switch the current group and are never added as items; a heading
			// name seen twice sends later items into the earlier group, because the map is keyed
			// by name.
			if (ingredient.IsHeading) {
				currentHeader = ingredient.Name;
			} else {
				if (groceryItemsByHeader.containsKey(currentHeader)) {
					groceryItemsByHeader.get(currentHeader).add(temp_ingredient);
				} else {
					ArrayList<MyGroceryListItem> groceryList = new ArrayList<MyGroceryListItem>();
					groceryList.add(temp_ingredient);
					groceryItemsByHeader.put(currentHeader, groceryList);	
				}
				allIngredients.add(temp_ingredient);	
			}
		}
		
		// Key order of the LinkedHashMap gives the group order the adapter shows.
		String[] headers = new String[groceryItemsByHeader.keySet().size()];
		groceryItemsByHeader.keySet().toArray(headers);
		
		headersListAdapter = new GroceryListWithHeadersAdapter(getActivity(), headers, groceryItemsByHeader);
		headersListAdapter.doStrikeThrough = false;
		headersListAdapter.setOnCheckClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cBox = (CheckBox) v;
				MyGroceryListItem item =  (MyGroceryListItem) v.getTag();
				// The row's tag is the item object itself, found in allIngredients by indexOf, so
				// the add task later reads the new check state.
				allIngredients.get(allIngredients.indexOf(item)).setIsChecked(cBox.isChecked());
			}
		});
		headersList.setVisibility(View.VISIBLE);
		headersList.setAdapter(headersListAdapter);

		// All groups start expanded, and the group click handler below keeps them that way.
		int numGroups = headersListAdapter.getGroupCount();
	    for (int i = 0; i < numGroups; i++) {
	        headersList.expandGroup(i);
	    }
		headersList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming every group click stops the groups from collapsing.
				return true;
			}
		});
	}
	
	public class StoreIngredientsInGroceryListDB extends AsyncTask<Integer, Void, Boolean> {

		/**
		 * Counts inserted items; it is handed to the listener on success.
		 */
		int numAdded = 0;
		@Override
		protected void onPreExecute() {
			// Fetched on the UI thread before doInBackground uses it.
			db_adapter = ((MiteFenApplication) getActivity().getApplication()).getDatabase();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			MyGroceryListItem failed = null;
			try {
				for (MyGroceryListItem i : allIngredients) {
					if (i.isIsChecked()) {
						failed = i;
						// Unchecking before the insert, with failed naming the item in progress,
						// means items already stored are skipped on a later run.
						i.setIsChecked(false);
						db_adapter.insertGroceryListEntry(i);
						failed = null;
						numAdded++;
					}
				}
				// Commits only after all inserts succeed; any exception returns false, which keeps
				// the dialog open and shows a toast.
				db_adapter.commitUpdate();
				return true;
			} catch (Exception e) {
				// The failed item is checked again, so a retry adds it and the rest, and nothing twice.
				if (failed != null)
					failed.setIsChecked(true);
				return false;
			}
		}

		@Override 
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (listener != null)
					listener.dialogClosed(numAdded);
				dismiss();
			} else {
				Toast.makeText(getActivity().getBaseContext(), R.string.error_items_added_to_grocery_list, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/* Fetches the recipe by id through the API and keeps it on success.
	 */
	public class GetRecipe extends AsyncTask<Integer, Void, Boolean> {
		
		/**
		 * Shadows the outer recipe until onPostExecute copies it across.
		 */
		RecipeExtended recipe;
		View loadingLayout;
		View myView;
		
		public GetRecipe(View myView) {
			this.myView = myView;
			loadingLayout = myView.findViewById(R.id.loading_layout);
		}
		
		@Override
		protected void onPreExecute() {
			//show spinner and remove buttons
			loadingLayout.setVisibility(View.VISIBLE);
			buttonsLayout.setVisibility(View.GONE);
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean b;
			try {	
				//Call function to get recipe
				recipe = API.GetRecipeByID(((MiteFenApplication) getActivity().getApplicationContext()).getHttpClient(), 
						params[0], 
						getActivity().getApplicationContext());
				// A null recipe counts as a failure, the same as an exception.
				if (recipe == null) {
					b = false;
				} else {
					b = true;
				}
			} catch (Exception e) {
				DebugLog.LOGE("Error getting recipe: ", e);
				b = false;
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			//hide spinner and show buttons again
			loadingLayout.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.VISIBLE);	
			
			// Copied even when the fetch failed, in which case it is null and no list is built.
			GroceryListAddRecipeIngredients.this.recipe = recipe;
			if (result) {
				// Falls back to the recipe's own yield, giving a ratio of 1, when no scaling was
				// passed.
				if (recipeScaling == null)
					recipeScaling = recipe.YieldNumber;
				
				updateList();
			}
		}
	}
}
