/*
 * Runs the action bar of a recipe detail screen, which has a menu-planner button, a grocery-list
 * toggle and a dropdown. The dropdown opens a folder-options overlay holding favorite, try-soon
 * and add-to-folder buttons. Each toggle's state lives in a boolean flag, and paired helpers
 * (favorite/unfavorite, willTry/willNotTry, addToGroceryList/removeFromGroceryList) set the icon
 * and swap in the listener for the opposite action. Membership is read from JSON cached in
 * preferences or from the application's grocery list. Changes go to the server through an
 * AsyncTask whose result updates that cached JSON. The favorite and try-soon views exist only once
 * the dropdown has been opened.
 */
package com.mitefen.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.RecipeDetailActivity;
import com.mitefen.android.adapters.GroceryListDBAdapter;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.SearchResult;
import com.mitefen.android.api.models.grocery.GroceryList;
import com.mitefen.android.api.models.grocery.Item;
import com.mitefen.android.dialogs.ShowFoldersDialogFragment;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.ReminderManager;
import com.mitefen.android.utilities.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by a RecipeDetailActivity, since onCreate casts the host activity to that type
 * and the listeners call its methods.
 */
public class ActionBarFragment extends Fragment {
	private View myView;
	private ImageView dropdownView;
	/**
	 * Null until the dropdown is first opened, then rebound to the newest overlay each time it
	 * opens.
	 */
	private ImageView mTrySoonView;
	private ImageView mFavoriteView;
	private ImageView mGroceryListView;
	private ImageView mMenuPlanView;

	private RecipeDetailActivity mActivity;

	private SharedPreferences mPreferences;

	/**
	 * Mirrors whether the current recipe is in the cached favorites, as found by updateFavorites
	 * or set from a task result.
	 */
	private boolean mIsFavorite;
	private boolean mIsTrySoon;
	private boolean mIsGroceryList;
	/**
	 * Set by updateActionBar; a value that arrives before onCreateView runs is applied once the
	 * views exist.
	 */
	private RecipeExtended mRecipe;
	/**
	 * Kept so onPause can cancel an in-flight request.
	 */
	private AsyncTask<Boolean, Void, String> mFavTask;
	private AsyncTask<Boolean, Void, String> mTrySoonTask;

	/**
	 * Inflated overlay attached to the activity window, not to this fragment's view, so it can
	 * cover the whole screen.
	 */
	private View folderOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException at creation if the host is any other activity type.
		mActivity = (RecipeDetailActivity) getActivity();
		// The same preferences file getPreferences reads; removeGroceryListener saves back into
		// it.
		mPreferences = mActivity.getApplicationContext().getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.fragment_action_bar, container, false);
		dropdownView = (ImageView) myView.findViewById(R.id.btn_dropdown);
		mMenuPlanView = (ImageView) myView.findViewById(R.id.btn_add_menu_planner);
		mGroceryListView = (ImageView)  myView.findViewById(R.id.btn_add_grocery_list);
		initActionBar();
		// Re-applies a recipe delivered earlier, because the inflated views were not there to
		// update before.
		if (mRecipe != null) {
			updateActionBar(mRecipe);
		}


		return myView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel(true) stops onPostExecute from running, so a late response cannot touch views
		// after the fragment pauses.
		if (mFavTask!=null) {
			mFavTask.cancel(true);
		}

		if (mTrySoonTask != null) {
			mTrySoonTask.cancel(true);
		}

	}

	/**
	 * Does nothing if the overlay was never built or is already hidden; otherwise it hides the
	 * overlay and re-arms the dropdown so the next tap opens it again.
	 */
	public void closeFolderOptions() {
		if(folderOptions != null && folderOptions.getVisibility() == View.VISIBLE) {
			Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_dropdown_up);
			folderOptions.setAnimation(slideIn);
			folderOptions.setVisibility(View.GONE);

			dropdownView.setOnClickListener(dropDownListener);
		}

	}

	public MiteFenPreferences getPreferences() {
		// Builds a fresh snapshot on every call, so each listener sees the latest saved login and
		// list values.
		PreferencesManager prefManager = new PreferencesManager();
		MiteFenPreferences prefs = prefManager.getPreferences(mActivity.getApplicationContext().getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE));
		return prefs;
	}

	/**
	 * Looks for the recipe's ID in the cached favorites by a linear scan and updates the icon to
	 * match. A null favRecipes string makes Gson return null, which counts as not favorited.
	 * Example: cached IDs 12 and 40 with recipe 40 raise the flag, and favorite() shows the remove
	 * icon with unFavoriteListener. Needs mFavoriteView, so it is only called after the dropdown
	 * binds it.
	 */
	public void updateFavorites(RecipeExtended recipeFromActivity) {
		Gson gson = new Gson();
		MiteFenPreferences prefs = getPreferences();
		SearchResult favResults = gson.fromJson(prefs.favRecipes, SearchResult.class);
		if (favResults != null) {
			for (Recipe recipe: favResults.Results) {
				if (recipe.RecipeID==recipeFromActivity.RecipeID) {
					mIsFavorite = true;
					break;
				}
			}
			if (mIsFavorite) {
				favorite();
			} else {
				unfavorite();
			}
		} else {
			mIsFavorite = false;
			unfavorite();
		}
	}

	/**
	 * Same lookup as updateFavorites, run against the cached try-soon list and the try-soon
	 * button.
	 */
	public void updateTrySoons(RecipeExtended recipeFromActivity)  {
		Gson gson = new Gson();
		MiteFenPreferences prefs = getPreferences();
		SearchResult trySoonResults = gson.fromJson(prefs.trySoonRecipes, SearchResult.class);
		if (trySoonResults!=null) {
			for (Recipe recipe: trySoonResults.Results) {
				if (recipe.RecipeID==recipeFromActivity.RecipeID) {
					mIsTrySoon = true;
					break;
				}
			}
			if (mIsTrySoon) {
				willTry();
			} else {
				willNotTry();
			}
		} else {
			mIsTrySoon = false;
			willNotTry();
		}
	}

	/**
	 * Stores the recipe and arms the dropdown, then sets the grocery toggle from the application's
	 * in-memory grocery list rather than from preferences.
	 */
	public void updateActionBar(RecipeExtended recipeFromActivity) {
		mRecipe = recipeFromActivity;
		dropdownView.setOnClickListener(dropDownListener);

		GroceryList groceryList = ((MiteFenApplication) mActivity.getApplication()).getGroceryList();

		// A missing list or a missing Recipes array both count as not on the grocery list.
		if (groceryList!=null && groceryList.Recipes != null) {
			mIsGroceryList = false;
			for (Recipe recipe: groceryList.Recipes) {
				if (recipe.RecipeID == recipeFromActivity.RecipeID) {
					mIsGroceryList = true;
					break;
				}
			}
			if (mIsGroceryList) {
				addToGroceryList();
			} else {
				removeFromGroceryList();
			}
		} else {
			mIsGroceryList = false;
			removeFromGroceryList();
		}
	}

	/**
	 * Only the menu-planner button is wired here; the other buttons get listeners once a recipe
	 * arrives or the overlay opens.
	 */
	private void initActionBar() {


		mMenuPlanView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.showMenuPlanner();
			}
		});
	}

	/**
	 * Restores only the grocery icon and leaves its listener unchanged.
	 */
	public void resetActionBar() {
		Drawable drawableGrocery = getResources().getDrawable(R.drawable.ic_shop);
		mGroceryListView.setImageDrawable(drawableGrocery);
	}

	/**
	 * Each state helper sets an icon together with the listener for the reverse action, which
	 * keeps what is shown and what a tap does paired.
	 */
	private void willTry() {
		Drawable drawableTrySoon = getResources().getDrawable(R.drawable.ic_try_soon_remove);
		mTrySoonView.setImageDrawable(drawableTrySoon);
		mTrySoonView.setOnClickListener(willNotTrySoonListener);
	}

	private void willNotTry() {
		Drawable drawableTrySoon = getResources().getDrawable(R.drawable.ic_try_soon);
		mTrySoonView.setImageDrawable(drawableTrySoon);
		mTrySoonView.setOnClickListener(willTrySoonListener);
	}

	private void favorite() {
		Drawable drawableFav = getResources().getDrawable(R.drawable.ic_favorite_remove);
		mFavoriteView.setImageDrawable(drawableFav);
		mFavoriteView.setOnClickListener(unFavoriteListener);
	}

	private void unfavorite() {
		Drawable drawableFav = getResources().getDrawable(R.drawable.ic_favorite);
		mFavoriteView.setImageDrawable(drawableFav);
		mFavoriteView.setOnClickListener(favoriteListener);
	}

	/**
	 * Both grocery helpers set the same icon, so in this pair only the click listener tells the
	 * two states apart.
	 */
	public void addToGroceryList() {
		Drawable drawableGrocery = getResources().getDrawable(R.drawable.ic_shop);
		mGroceryListView.setImageDrawable(drawableGrocery);
		mGroceryListView.setOnClickListener(removeGroceryListener);
	}

	private void removeFromGroceryList() {
		Drawable drawableGrocery = getResources().getDrawable(R.drawable.ic_shop);
		mGroceryListView.setImageDrawable(drawableGrocery);
		mGroceryListView.setOnClickListener(addGroceryListener);
	}

	/**
	 * Asks for confirmation before removing a favorite. Without a stored email and password_secure
	 * the tap does nothing; favoriteListener, by contrast, shows login.
	 */
	View.OnClickListener unFavoriteListener  = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MiteFenPreferences prefs = getPreferences();
			if(prefs.email!=null && prefs.password_secure!=null) {

				Dialogs.showDialog(
						mActivity,
						getString(R.string.menu_remove_favorites_title),
						String.format(getString(R.string.alert_msg_favorite_exists), mActivity.mRecipe.Title),
						getString(R.string.alert_positive_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								RecipeExtended recipe = mActivity.mRecipe;
								if (recipe != null) {
									AnalyticsManager.recipeFavoriteRemoved(getActivity(), Integer.toString(recipe.RecipeID));
								}

								// The icon switches before the server answers; onPostExecute
								// restores the favorite state if the delete fails.
								mFavTask = new SetFavouriteTask().execute(false);
								Drawable drawableFav = getResources().getDrawable(R.drawable.ic_favorite);
								mFavoriteView.setImageDrawable(drawableFav);
							}
						},
						getString(R.string.alert_negative_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
			}
		}
	};

	/**
	 * Optimistic add: the icon changes first, and the task's result later confirms it or reverts
	 * it with unfavorite().
	 */
	View.OnClickListener favoriteListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			RecipeExtended recipe = mActivity.mRecipe;
			MiteFenPreferences prefs = getPreferences();
			if(prefs.email!=null && prefs.password_secure!=null) {
				if (recipe != null) {
					AnalyticsManager.recipeFavoriteAdded(getActivity(), Integer.toString(recipe.RecipeID));
				}

				Drawable drawableFav = getResources().getDrawable(R.drawable.ic_favorite_remove);
				mFavoriteView.setImageDrawable(drawableFav);
				mFavTask = new SetFavouriteTask().execute(true);
			} else {
				mActivity.showLogin();
			}
		}
	};

	View.OnClickListener dropDownListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			MiteFenPreferences prefs = getPreferences();
			if(prefs.email!=null && prefs.password_secure!=null) {
				// Detaches any earlier overlay before inflating a new one, so repeated opens do
				// not stack copies in the window.
				if (folderOptions != null && folderOptions.getParent() != null) {
					((ViewGroup) folderOptions.getParent()).removeView(folderOptions);
				}
				View fragment = getActivity().getLayoutInflater().inflate(R.layout.fragment_folder_options, null, false);
				folderOptions = fragment;

				// The offset view is given this bar's height so the options start just below it.
				// Example: a 120 px bar gives a 120 px spacer, and the holder is laid out BELOW
				// it. Measured sizes are 0 before layout has run.
				View fragOffset = fragment.findViewById(R.id.view_folder_offset);
				int height = myView.getHeight();
				fragOffset.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));

				LinearLayout optionsHolder = (LinearLayout) fragment.findViewById(R.id.menu_folder_options_holder);
				// The options column is sized to the dropdown button's width so it lines up under
				// that button.
				int width = myView.findViewById(R.id.btn_dropdown).getWidth();
				RelativeLayout.LayoutParams optionsHolderParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
				optionsHolderParams.addRule(RelativeLayout.BELOW, R.id.view_folder_offset);
				optionsHolder.setLayoutParams(optionsHolderParams);

				folderOptions.setVisibility(View.VISIBLE);

				Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_dropdown_down);

				folderOptions.setAnimation(slideOut);

				// Adding the overlay to the window's content puts it on top of the activity
				// layout, filling the screen.
				getActivity().getWindow().addContentView(folderOptions, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				// These views must be bound before updateTrySoons and updateFavorites run, since
				// both write into them.
				mTrySoonView = (ImageView) folderOptions.findViewById(R.id.btn_try_soon);
				mFavoriteView = (ImageView) folderOptions.findViewById(R.id.btn_add_fav);

				updateTrySoons(mRecipe);
				updateFavorites(mRecipe);

				ImageView addButton = (ImageView) folderOptions.findViewById(R.id.btn_add_to_folder);
				addButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						MiteFenPreferences prefs = getPreferences();
						// Folder management is gated on the pro flag; other users get the upsell
						// screen instead.
						if (prefs.isPro) {
							Dialogs.showDialogFragment(mActivity, new ShowFoldersDialogFragment(mRecipe.RecipeID));
						} else {
							mActivity.showUpsell();
						}

					}
				});

				// Swapping the listener makes the next dropdown tap close the overlay instead of
				// rebuilding it.
				dropdownView.setOnClickListener(closeFolderOptionsListener);
			} else {
				mActivity.showLogin();
			}


		}
	};

	/**
	 * Hides the overlay but leaves it attached; the next open removes it from its parent.
	 */
	View.OnClickListener closeFolderOptionsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_dropdown_up);
			folderOptions.setAnimation(slideIn);
			folderOptions.setVisibility(View.GONE);

			dropdownView.setOnClickListener(dropDownListener);
		}
	};

	/**
	 * Confirmation flow for removing a try-soon entry; unlike unFavoriteListener it sends
	 * logged-out users to login.
	 */
	View.OnClickListener willNotTrySoonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MiteFenPreferences prefs = getPreferences();
			if(prefs.email!=null && prefs.password_secure!=null) {


				Dialogs.showDialog(
						mActivity,
						getString(R.string.menu_remove_try_soon_title),
						String.format(getString(R.string.alert_msg_trysoon_exists), mActivity.mRecipe.Title),
						getString(R.string.alert_positive_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								RecipeExtended recipe = mActivity.mRecipe;
								if (recipe != null) {
									AnalyticsManager.recipeTrySoonRemoved(getActivity(), Integer.toString(recipe.RecipeID));
								}

								// Starts the delete, then willNotTry() resets both the icon and
								// the listener so a later tap adds the recipe again.
								mTrySoonTask = new SetTrySoon().execute(false);
								Drawable drawableTrySoon = getResources().getDrawable(R.drawable.ic_try_soon);
								mTrySoonView.setImageDrawable(drawableTrySoon);
								willNotTry();
							}
						},
						getString(R.string.alert_negative_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
			} else {
				mActivity.showLogin();
			}
		}
	};

	/**
	 * willTry() swaps icon and listener before the request, so a second tap during the request
	 * offers removal.
	 */
	View.OnClickListener willTrySoonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			RecipeExtended recipe = mActivity.mRecipe;
			MiteFenPreferences prefs = getPreferences();
			if(prefs.email!=null && prefs.password_secure!=null) {
				if (recipe != null) {
					AnalyticsManager.recipeTrySoonAdded(getActivity(), Integer.toString(recipe.RecipeID));
				}
				willTry();
				Drawable drawableTrySoon = getResources().getDrawable(R.drawable.ic_try_soon_remove);
				mTrySoonView.setImageDrawable(drawableTrySoon);
				mTrySoonTask = new SetTrySoon().execute(true);

			} else {
				mActivity.showLogin();
			}
		}
	};

	/**
	 * Adding is delegated to the activity; the flag is raised at once, without waiting for the add
	 * to finish.
	 */
	View.OnClickListener addGroceryListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MiteFenPreferences prefs = getPreferences();
			if(prefs.email!=null && prefs.password_secure!=null) {
				mIsGroceryList = true;
				mActivity.showAddToGroceryList();
			} else {
				mActivity.showLogin();
			}
		}
	};

	/**
	 * Removes this recipe's grocery items from the local database, saves the application's grocery
	 * list into preferences, syncs and shows a toast. Without stored credentials nothing happens.
	 */
	View.OnClickListener removeGroceryListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MiteFenPreferences prefs = getPreferences();
			if(prefs.email!=null && prefs.password_secure!=null) {
				mIsGroceryList = false;
				final GroceryListDBAdapter db_adapter = ((MiteFenApplication)mActivity.getApplication()).getDatabase();

				List<Item> itemsToRemove = new ArrayList<Item>();
				// Collects the GUIDs of every row whose recipe ID matches the activity's recipe,
				// reading columns by name on each row.
				Cursor c = db_adapter.getEntireList();
				int count = c.getCount();
				if( count> 0){
					if (c.moveToFirst()) {
						do {
							Item my_item = new Item();
							my_item.GUID = c.getString(c.getColumnIndex(GroceryListDBAdapter.GroceryColumns.GUID));
							my_item.RecipeID = c.getInt(c.getColumnIndex(GroceryListDBAdapter.GroceryColumns.recipeID));
							if(my_item.RecipeID == mActivity.mRecipe.RecipeID){
								itemsToRemove.add(my_item);
							}
						}
						while (c.moveToNext());
					}

				}
				// Closed whether or not any rows were found.
				c.close();


				// Matching rows are first marked with 1, then removeAllMarked is called, so
				// deletion goes through the adapter's marked-item path.
				for (Item item : itemsToRemove) {
					db_adapter.updateMarkedItem(item.GUID, 1);
				}

				db_adapter.removeAllMarked();
				Gson gson = new Gson();
				PreferencesManager preferencesManager = new PreferencesManager();
				// Serializes the application's in-memory list, not the rows just changed, into
				// groceryListRecipes before saving.
				GroceryList groceryList = ((MiteFenApplication)mActivity.getApplication()).getGroceryList();
				prefs.groceryListRecipes = gson.toJson(groceryList);
				preferencesManager.savePreferences(mPreferences, prefs);
				removeFromGroceryList();
				((MiteFenApplication)mActivity.getApplication()).startSync(mActivity);
				Toast.makeText(mActivity, String.format(getString(R.string.recipe_removed_grocery_list), mActivity.mRecipe.Title), Toast.LENGTH_LONG).show();

			}

		}
	};

	/**
	 * Adds the current recipe to favorites when given true and removes it when given false. The
	 * response text is kept so onPostExecute can classify it.
	 */
	public class SetFavouriteTask extends AsyncTask<Boolean, Void, String> {

		boolean willBeFavorite;
		String response;
		@Override
		protected String doInBackground(Boolean... params) {
			willBeFavorite = params[0];
			String s = null;
			try {
				if (willBeFavorite) {
					response = API.PostAddFavoritesRecipe(mActivity.mRecipe.RecipeID, mActivity.getApplicationContext());
				} else {
					response = API.deleteFavoritesRecipe(mActivity.mRecipe.RecipeID, mActivity.getBaseContext());
				}
			} catch (Exception e) {
				DebugLog.LOGE("error during recipe/fav", e);
				return null;
			}
			s = response;
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result while offline shows a connection error; a null result while online
			// falls through to the generic API error at the end.
			if (result == null && Utils.isOffline(mActivity)) {
				mActivity.showError(getString(R.string.error_connection_failure), getString(R.string.error_connection_add_to_favourites), false);
			} else if (result != null) {
				if (willBeFavorite) {
					// An add counts as successful when the response contains "Date". "400" means
					// the recipe is already a favorite, and the icon is left as is; any other text
					// reverts it to unfavorite().
					if (response.contains("Date")) {
						Toast.makeText(mActivity, getString(R.string.recipe_added_favorite,mActivity.mRecipe.Title), Toast.LENGTH_SHORT).show();

						mIsFavorite  = true;
						favorite();
						Gson gson = new Gson();
						PreferencesManager pm = new PreferencesManager();
						MiteFenPreferences prefs = getPreferences();
						// Appends the recipe to the cached list and bumps ResultCount. Example: a
						// cached count of 3 becomes 4. With no cache, a new list is made that
						// holds just this recipe, with count 1.
						SearchResult favResults = gson.fromJson(prefs.favRecipes, SearchResult.class);
						if (favResults != null) {
							if (favResults.Results.add(mRecipe)) {
								favResults.ResultCount++;
							}
							prefs.favRecipes = gson.toJson(favResults);
							pm.savePreferences(getActivity(), prefs);
						} else {
							SearchResult favResults1 = new SearchResult();
							favResults1.Results = new java.util.ArrayList<Recipe>();
							if (favResults1.Results.add(mRecipe)) {
								favResults1.ResultCount++;
							}
							prefs.favRecipes = gson.toJson(favResults1);
							pm.savePreferences(getActivity(), prefs);
						}

						// Records a positive user action for ReminderManager.
						ReminderManager.hasHadPositiveExperience = true;
					} else if (response.contains("400")){
						Toast.makeText(mActivity, R.string.favorite_exists, Toast.LENGTH_SHORT).show();
						mIsFavorite = false;
					} else {
						Toast.makeText(mActivity, R.string.error_adding_favs, Toast.LENGTH_SHORT).show();
						mIsFavorite = false;
						unfavorite();
					}
				} else {
					// A delete succeeds when the response contains "OK". Only the first cached
					// entry with a matching ID is removed, and ResultCount drops by one.
					if (result.contains("OK")) {
						Toast.makeText(mActivity, getString(R.string.recipe_removed_favorite,mActivity.mRecipe.Title), Toast.LENGTH_SHORT).show();
						mIsFavorite = false;
						Gson gson = new Gson();
						PreferencesManager pm = new PreferencesManager();
						MiteFenPreferences prefs = getPreferences();
						SearchResult favResults = gson.fromJson(prefs.favRecipes, SearchResult.class);
						if (favResults!=null) {
							for (int i=0; i<favResults.Results.size(); i++) {
								if (favResults.Results.get(i).RecipeID == mRecipe.RecipeID) {
									if (favResults.Results.remove(i)!=null) {
										favResults.ResultCount--;
									}
									break;
								}
							}
							prefs.favRecipes = gson.toJson(favResults);
							pm.savePreferences(getActivity(), prefs);
						}

						unfavorite();

					} else {
						// A failed delete restores the favorite icon and the listener that offers
						// removal.
						Toast.makeText(mActivity, R.string.error_deleting_favorites, Toast.LENGTH_SHORT).show();
						mIsFavorite = true;
						favorite();
					}
				}
			} else {
				mActivity.showError(getString(R.string.error_api_call_failed_title), getString(R.string.error_api_call_failed), false);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Mirrors SetFavouriteTask for the try-soon list, with one difference: exceptions return null
	 * without logging.
	 */
	public class SetTrySoon extends AsyncTask<Boolean, Void, String> {

		private boolean willBeTrySoon;
		private String response;

		@Override
		protected String doInBackground(Boolean... params) {
			willBeTrySoon = params[0];
			String s = null;
			try {
				if (willBeTrySoon) {
					response = API.PostAddTrySoonRecipe(mActivity.mRecipe.RecipeID, mActivity.getApplicationContext());
				} else {
					response = API.deleteTrySoonRecipe(mActivity.mRecipe.RecipeID, mActivity.getBaseContext());
				}
			} catch (Exception e) {
				return s;
			}
			s = response;
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// The offline error uses the same string for both title and message.
			if (result  == null && Utils.isOffline(mActivity)) {
				mActivity.showError(getString(R.string.error_connection_failure), getString(R.string.error_connection_failure), false);
			} else if (result != null) {
				if (willBeTrySoon) {
					// On success only the cache changes here; the icon and listener were already
					// switched when the button was tapped.
					if (response.contains("Date")) {
						Toast.makeText(mActivity, getString(R.string.recipe_added_trysoon,mActivity.mRecipe.Title), Toast.LENGTH_SHORT).show();
						mIsTrySoon = true;

						Gson gson = new Gson();
						PreferencesManager pm = new PreferencesManager();
						MiteFenPreferences prefs = getPreferences();
						SearchResult trySoonResults = gson.fromJson(prefs.trySoonRecipes, SearchResult.class);
						if (trySoonResults!=null) {
							if (trySoonResults.Results.add(mRecipe)) {
								trySoonResults.ResultCount++;
							}
							prefs.trySoonRecipes = gson.toJson(trySoonResults);
							pm.savePreferences(getActivity(), prefs);
						} else {
							SearchResult trySoonResults1 = new SearchResult();
							trySoonResults1.Results = new java.util.ArrayList<Recipe>();
							if (trySoonResults1.Results.add(mRecipe)) {
								trySoonResults1.ResultCount++;
							}
							prefs.trySoonRecipes = gson.toJson(trySoonResults1);
							pm.savePreferences(getActivity(), prefs);
						}


					} else if (response.contains("400")) {
						Toast.makeText(mActivity, R.string.trysoon_exists, Toast.LENGTH_SHORT).show();
						mIsTrySoon = false;
					} else {
						Toast.makeText(mActivity, R.string.error_adding_trysoon, Toast.LENGTH_SHORT).show();
						mIsTrySoon = false;
					}
				} else {
					if (result.contains("OK")) {
						Toast.makeText(mActivity, getString(R.string.recipe_removed_trysoon,mActivity.mRecipe.Title), Toast.LENGTH_SHORT).show();
						mIsTrySoon = false;
						Gson gson = new Gson();
						PreferencesManager pm = new PreferencesManager();
						MiteFenPreferences prefs = getPreferences();
						SearchResult trySoonResults = gson.fromJson(prefs.trySoonRecipes, SearchResult.class);
						if (trySoonResults!=null) {
							// Removes the first cached entry that matches and decrements
							// ResultCount; if none match, the list is saved unchanged.
							for (int i=0; i<trySoonResults.Results.size(); i++) {
								if (trySoonResults.Results.get(i).RecipeID == mRecipe.RecipeID) {
									if (trySoonResults.Results.remove(i)!=null) {
										trySoonResults.ResultCount--;
									}
									break;

								}
							}
							prefs.trySoonRecipes = gson.toJson(trySoonResults);
							pm.savePreferences(getActivity(), prefs);
						}
					} else {
						Toast.makeText(mActivity, R.string.error_deleting_trysoon, Toast.LENGTH_SHORT).show();
						mIsTrySoon = true;
					}
				}
			} else {
				mActivity.showError(getString(R.string.error_api_call_failed_title), getString(R.string.error_api_call_failed), false);
			}
			super.onPostExecute(result);
		}
	}

}
