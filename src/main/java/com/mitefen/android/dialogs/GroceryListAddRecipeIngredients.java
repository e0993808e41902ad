/*
 * Shows a recipe's ingredients as checkable items grouped under their headings and adds the
 * checked ones to the grocery list database. A recipe passed to the factory is listed at once;
 * otherwise GetRecipe fetches it by id in the background and then calls updateList, which scales
 * the amounts and builds the groups. The flat allIngredients list and the grouped map hold the
 * same item objects, so ticking a box in the grouped view changes what
 * StoreIngredientsInGroceryListDB later inserts. After a successful store the listener gets the
 * number of items added and the dialog closes.
 */
package com.mitefen.android.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.adapters.GroceryListDBAdapter;
import com.mitefen.android.adapters.GroceryListWithHeadersAdapter;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.Ingredient;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.grocery.MyGroceryListItem;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.tasks.AdjustServingsTask;
import com.mitefen.android.utilities.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class GroceryListAddRecipeIngredients extends DialogFragment{
	
	private RecipeExtended recipe;
	/**
	 * Target yield. The amounts are multiplied by recipeScaling / YieldNumber, and it stays null
	 * until a factory or GetRecipe sets it.
	 */
	private Double recipeScaling;
	/**
	 * Only read when no recipe object was given; it is the id that GetRecipe fetches.
	 */
	private int recipeId;
	private OnDialogCloseListener listener;
	private GetRecipe getRecipe;
	private Button button_add;
	private View buttonsLayout;
	private Button button_cancel;
	private GroceryListDBAdapter db_adapter;
	/**
	 * Non-heading items in recipe order, holding the same objects as groceryItemsByHeader; their
	 * check flags decide what gets stored.
	 */
	private ArrayList<MyGroceryListItem> allIngredients;
	private GroceryListWithHeadersAdapter headersListAdapter;
	private ExpandableListView headersList;
	/**
	 * A LinkedHashMap is used so the groups keep the order in which their headings first appear in
	 * the recipe.
	 */
	HashMap<String, ArrayList<MyGroceryListItem>> groceryItemsByHeader;
		
    /**
     * Scaling is set to the recipe's own yield, so the ratio is 1 and amounts are unchanged.
     */
    public static GroceryListAddRecipeIngredients newInstance(final RecipeExtended recipe, final OnDialogCloseListener listener) {
    	GroceryListAddRecipeIngredients f = new GroceryListAddRecipeIngredients();
    	f.recipe=recipe;
    	f.listener=listener;
    	f.recipeScaling = recipe.YieldNumber;
    	return f;
    }
    
    /**
     * recipeScaling stays null here; GetRecipe sets it to the fetched recipe's yield.
     */
    public static GroceryListAddRecipeIngredients newInstance(final int recipeId, final OnDialogCloseListener listener)
    {
    	GroceryListAddRecipeIngredients f = new GroceryListAddRecipeIngredients();
    	f.listener=listener;
    	f.recipeId=recipeId;
    	return f;
    }
    
    /**
     * For example, a scaling of 8 for a recipe yielding 4 gives a ratio of 2 and doubles every
     * amount.
     */
    public static GroceryListAddRecipeIngredients newInstance(final int recipeId, final OnDialogCloseListener listener, final double recipeScaling)
    {
    	GroceryListAddRecipeIngredients f = new GroceryListAddRecipeIngredients();
    	f.listener=listener;
    	f.recipeId=recipeId;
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
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        final View myView = inflater.inflate(R.layout.grocery_list_add, container, false);
        
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);
        
        headersList = (ExpandableListView) myView.findViewById(R.id.add_list_headers);
		button_add = (Button) myView.findViewById(R.id.add_items_to_grocery_list);
		button_cancel = (Button) myView.findViewById(R.id.button_cancel);	
		buttonsLayout = myView.findViewById(R.id.bottom_buttons_layout);
		button_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new StoreIngredientsInGroceryListDB().execute();
			}
		});
		button_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GroceryListAddRecipeIngredients.this.dismiss();
			}
		});
		
        if(recipe!=null)
        	updateList();
        else
        {
        	getRecipe = (GetRecipe) new GetRecipe(myView).execute(recipeId);
        }
        
        return myView;
    }
    
    @Override
	public void onPause(){
		super.onPause();
		// A fetch still running when the fragment pauses is cancelled; onResume starts a new one.
		if (getRecipe!=null){
			getRecipe.cancel(true);
		}
	}
    
    @Override
	public void onResume(){
		super.onResume();
		// A new fetch starts only when the previous one was cancelled before it delivered a
		// recipe.
		if (recipe==null && getRecipe!=null && getRecipe.isCancelled() && getView()!=null){
			getRecipe = (GetRecipe) new GetRecipe(getView()).execute(recipeId);
		}
	}
    
    private void updateList()
    {
    	// Headings only switch the current group and are never listed. Items before the first
    	// heading go under the recipe title. For [Flour, heading "Sauce", Tomato] the groups are
    	// {Title: [Flour], Sauce: [Tomato]}. Two headings with the same name share one group, and
    	// a heading with no items after it makes no group.
    	allIngredients = new ArrayList<MyGroceryListItem>(recipe.Ingredients.size());
		groceryItemsByHeader = new LinkedHashMap<String, ArrayList<MyGroceryListItem>>();
		String currentHeader = recipe.Title;
		boolean isMetric = new PreferencesManager().getPreferences(getActivity().getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE)).isMetric;
		// For example, a scaling of 6 on a recipe yielding 4 gives 1.5.
		float yieldRatio = (float)(recipeScaling/recipe.YieldNumber);
		List<Ingredient> scaledIngredients = AdjustServingsTask.getScaledIngredients(recipe.Ingredients, yieldRatio);
		for (Ingredient ingredient : scaledIngredients) 
		{
			MyGroceryListItem temp_ingredient = new MyGroceryListItem(
					ingredient, Integer.toString(recipe.RecipeID), isMetric);
			// Every item starts checked, so the whole recipe is added unless the user unticks some
			// items.
			temp_ingredient.setIsChecked(true);
			if (ingredient.IsHeading)
				currentHeader = ingredient.Name;
			else
			{
				if (groceryItemsByHeader.containsKey(currentHeader))
					groceryItemsByHeader.get(currentHeader).add(temp_ingredient);
				else
				{
					ArrayList<MyGroceryListItem> groceryList = new ArrayList<MyGroceryListItem>();
					groceryList.add(temp_ingredient);
					groceryItemsByHeader.put(currentHeader, groceryList);
				}
				allIngredients.add(temp_ingredient);
			}
		}
		String[] headers = new String[groceryItemsByHeader.keySet().size()];
		groceryItemsByHeader.keySet().toArray(headers);
		headersListAdapter = new GroceryListWithHeadersAdapter(this.getActivity(), headers, groceryItemsByHeader);
		headersListAdapter.doStrikeThrough=false;
		headersListAdapter.setOnCheckClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cBox = (CheckBox) v;
				MyGroceryListItem item = (MyGroceryListItem) v.getTag();
				// The checkbox carries its item as a tag, and the flat list's copy of that item is
				// updated to match the box.
				allIngredients.get(allIngredients.indexOf(item)).setIsChecked(cBox.isChecked());
			}
		});
		headersList.setVisibility(View.VISIBLE);
		headersList.setAdapter(headersListAdapter);
		int numGroups = headersListAdapter.getGroupCount();
		// All groups are shown expanded, and the group click handler below returns true so they
		// can't be collapsed.
		for (int i = 0; i < numGroups; i++)
			headersList.expandGroup(i);
		headersList.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
    }
    
    /**
     * Loads the recipe by id off the UI thread, showing a loading view and hiding the buttons
     * while it runs.
     */
    public class GetRecipe extends AsyncTask <Integer, Void, Boolean>{
		
		View myView;
		View loadingLayout;
		/**
		 * Filled on the background thread and copied to the fragment only in onPostExecute, which
		 * runs on the UI thread.
		 */
		RecipeExtended recipe;
		
		public GetRecipe(View myView){
			this.myView=myView;
			this.loadingLayout = myView.findViewById(R.id.loading_layout);
		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			GroceryListAddRecipeIngredients.this.buttonsLayout.setVisibility(View.GONE);			
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean b;
			try {
				// Any exception is logged and reported as false, the same as a null recipe.
				recipe = API.GetRecipeByID(((MiteFenApplication)getActivity().getApplicationContext()).getHttpClient(), params[0], GroceryListAddRecipeIngredients.this.getActivity().getApplicationContext());
				if (recipe!=null){
					b = true;
				} else {
					b = false;
				}
			} catch (Exception e) {
				DebugLog.LOGE("Error getting recipe: ",e);
				b = false;
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			loadingLayout.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.VISIBLE);
			// On failure this copies null, no list is built, and only the buttons come back.
			GroceryListAddRecipeIngredients.this.recipe = recipe;
			if (result) {		
				// When no scaling was given, the recipe's own yield is used, so the ratio is 1.
				if(GroceryListAddRecipeIngredients.this.recipeScaling==null)
					GroceryListAddRecipeIngredients.this.recipeScaling = recipe.YieldNumber;
				updateList();
			} 
		}
    }
    
    /**
     * Inserts every checked item and then commits once; the count goes to the listener.
     */
    public class StoreIngredientsInGroceryListDB extends AsyncTask<Integer, Void, Boolean>
	{
		int numAdded = 0;
		
		@Override
		protected void onPreExecute() {
			// The database adapter is fetched on the UI thread before doInBackground uses it.
			db_adapter = ((MiteFenApplication)getActivity().getApplication()).getDatabase();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(final Integer... params) 
		{
			Boolean b = false;
			MyGroceryListItem failed = null;
			try{			
				for (MyGroceryListItem i : allIngredients)
				{
					if (i.isIsChecked())
					{
						failed = i;
						// Unchecking before the insert marks the item as handled, so a retry skips
						// items that were already stored.
						i.setIsChecked(false);
						db_adapter.insertGroceryListEntry(i);
						failed = null;
						numAdded++;
					}
				}
				// One commit covers all the inserts from the loop.
				db_adapter.commitUpdate();
				b=true;
			}
			catch(Exception e)
			{
				DebugLog.LOGE("Error adding grocery list entries: ", e);
				// The items inserted before the failure stay unchecked; the failed one is checked
				// again, so a retry adds it and the rest, and nothing twice.
				if (failed != null)
					failed.setIsChecked(true);
				b = false;
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(final Boolean result)
		{
			// On success the listener gets numAdded and the dialog closes. On failure it stays
			// open with a toast, so the add button can be pressed again.
			if(result)
			{
				if (listener != null)
					listener.dialogClosed(numAdded);
				dismiss();
			}
			else
			{
				Toast.makeText(getActivity().getBaseContext(), R.string.error_items_added_to_grocery_list, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
