/*
 * Shows the signed-in user's recipe folders in a list and opens a fragment with a chosen folder's
 * recipes, with menu actions to create, rename or delete folders and to remove recipes. Start-up
 * reads the user id from stored preferences and starts a profile task; setUserAndGetFolders then
 * stores the user and starts getFolders, whose result is put in the adapter by updateList.
 * Clicking a row bolds it, records selectedFolder and selectedFolderId, and swaps in a
 * FolderResultListFragment. The flags isFragmentOpen and inDeleteMode, together with the saved
 * menu, decide which menu items changeMenuOptions shows. Running tasks are cancelled in onPause
 * and started again in onResume.
 */
package com.mitefen.android;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.adapters.FoldersListAdapter;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.FolderProperty;
import com.mitefen.android.api.models.GetFoldersResult;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.User;
import com.mitefen.android.dialogs.BODialogFragment;
import com.mitefen.android.dialogs.FolderCreate;
import com.mitefen.android.dialogs.FolderRename;
import com.mitefen.android.facebook.BOFacebookHelper;
import com.mitefen.android.fragments.FolderResultListFragment;
import com.mitefen.android.settings.EditPreferences;
import com.mitefen.android.settings.EditPreferencesHC;
import com.mitefen.android.tasks.GetRecipe;
import com.mitefen.android.tasks.GetUserProfileTask;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;
import com.google.gson.Gson;
import com.quantcast.measurement.service.QuantcastClient;

import java.util.List;

/**
 * Activity showing a users MiteFen folders
 */
public class FoldersActivity extends BOActionBarActivity{
	
	/**
	 * Folders backing the list view, replaced only in getFolders.onPostExecute; a clicked row's
	 * position indexes this list to find its FolderId.
	 */
	private List<FolderProperty> folders;
	private FoldersListAdapter foldersAdapter;
	private User user;
	private ListView foldersList;	
	private View loadingView;
	private BOActionBarActivity mActivity;
	/**
	 * Latest folder-load task, kept so onPause can cancel it and onResume can start a fresh one.
	 */
	private getFolders GetFolders;
	private GetUserProfileTask getUser;
	private FolderResultListFragment recipeFragment;
	/**
	 * True while a folder's recipe fragment is in the holder; it switches the home button between
	 * closing the fragment and leaving the activity.
	 */
	private Boolean isFragmentOpen = false;
	/**
	 * Name and count views of the selected row, set back to normal weight when another row is
	 * picked or the fragment is removed.
	 */
	private TextView currentlyBoldedText;
	private TextView currentlyBoldedCount;
	private int recipeId;
	/**
	 * Name of the selected folder, taken from the row's text; rename, delete and remove-recipe all
	 * act on it.
	 */
	private String selectedFolder;
	private String selectedFolderId;
	private int userId;
	/**
	 * While true, tapping a recipe removes it from the folder instead of opening it, and the
	 * cancel-delete item is shown.
	 */
	private Boolean inDeleteMode = false;
	/**
	 * Kept from onCreateOptionsMenu so changeMenuOptions can change item visibility later.
	 */
	private Menu menu;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folders);
		PreferencesManager prefManager = new PreferencesManager();
		SharedPreferences mPreferences = getSharedPreferences("bigovenpreferences", MODE_PRIVATE);
		MiteFenPreferences prefs = prefManager.getPreferences(mPreferences);
		// The same user id is reused when onResume restarts a cancelled profile task.
		userId = prefs.userId;
		
		mActivity = this;
		
		foldersList = (ListView) findViewById(R.id.folder_list);
		loadingView = (View) findViewById(R.id.loading_layout);
		
		TextView loadingText = (TextView) loadingView.findViewById(R.id.footer_1);
		loadingText.setText(getResources().getString(R.string.loading_folders));
		
		setupActionBar();
		// Folders are not fetched here; setUserAndGetFolders starts that fetch. The handle is kept
		// so the task can be cancelled and restarted.
		getUser = (GetUserProfileTask) new GetUserProfileTask(this, userId).execute();
		
	}
	
	
	/**
	 * Creates the ActionBar view with custom formatting, etc.
	 * This automatically checks whether or not the app is in TEST MODE
	 * and changes the ActionBar color accordingly.
	 */
    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        if (Utils.isTestModeEnabled(this)) {
			// If the app is in TEST MODE then the background of the
			// ActionBar should be blue, otherwise it uses the header bar drawable
        	bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0000A0")));
        } else {
        	bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bar));
        }
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);
		// From Honeycomb on, the home icon is shown and the title hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	bar.setDisplayShowHomeEnabled(true);
	    	bar.setDisplayShowTitleEnabled(false);
		}
    }
	
	
	/**
	 * Stores the user that each new FolderResultListFragment is built with, and fetches folders
	 * only while the list view is visible; passing true makes the task install the result.
	 */
	public void setUserAndGetFolders(User user){
		
		this.user  = user;
		if(foldersList.getVisibility() == View.VISIBLE){
			GetFolders = (getFolders) new getFolders(true).execute();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsManager.startActivity(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsManager.stopActivity(this);
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling with true keeps a task that finishes later from running onPostExecute against
		// a paused activity; a cancelled task is started again as a new task on resume.
		if(GetFolders != null && GetFolders.getStatus() != AsyncTask.Status.FINISHED){
	    	GetFolders.cancel(true);
		}
	    if(getUser != null && getUser.getStatus() != AsyncTask.Status.FINISHED){
	    	getUser.cancel(true);
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only a task cancelled by onPause is restarted; one that finished before the pause is not
		// run again.
		if(getUser != null && getUser.isCancelled()){
			getUser = (GetUserProfileTask) new GetUserProfileTask(this, userId).execute();
		}
		if(GetFolders != null && GetFolders.isCancelled()){
			GetFolders = (getFolders) new getFolders(true).execute();
		}
	}
	
	/**
	 * Starts a new fetch and replaces the stored handle; used after a folder is deleted or a
	 * recipe is removed.
	 */
	public void refreshList() {
		GetFolders = (getFolders) new getFolders(true).execute();
		
	}
	
	/**
	 * Builds a fresh adapter over the current folders on each load and binds the click listener
	 * again, then shows the list.
	 */
	private void updateList() {
		foldersAdapter = new FoldersListAdapter(this, folders);
		foldersList.setAdapter(foldersAdapter);
		foldersList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The null check covers the first click, when no row is bolded yet.
				if(currentlyBoldedText != null){
					currentlyBoldedText.setTypeface(null, Typeface.NORMAL);
					currentlyBoldedCount.setTypeface(null, Typeface.NORMAL);
				}
				// Any open fragment is removed first so the holder has only one recipe fragment;
				// executePendingTransactions applies the removal before the add below.
				if(isFragmentOpen){
					FragmentManager manager = getSupportFragmentManager();
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.remove(recipeFragment);
					transaction.commitAllowingStateLoss();
					getSupportFragmentManager().executePendingTransactions();
				}
				currentlyBoldedText = (TextView) view.findViewById(R.id.folder_name);
				currentlyBoldedCount = (TextView) view.findViewById(R.id.folder_count);
				currentlyBoldedText.setTypeface(null, Typeface.BOLD);
				currentlyBoldedCount.setTypeface(null, Typeface.BOLD);
				// The name comes from the row view and the id from folders at the same position,
				// so the adapter must keep the order of the list it was given.
				selectedFolder = currentlyBoldedText.getText().toString();
				selectedFolderId = folders.get(position).FolderId;
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				recipeFragment = new FolderResultListFragment(selectedFolder,user);
				transaction.add(R.id.folders_fragment_holder, recipeFragment);
				transaction.commitAllowingStateLoss();
				getSupportFragmentManager().executePendingTransactions();
				((RelativeLayout)findViewById(R.id.folders_fragment_holder)).setVisibility(View.VISIBLE);
				isFragmentOpen = true;
				// Switches the menu to the folder-level items (rename, delete, remove recipe).
				changeMenuOptions();
			}
			
		});
		foldersList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Needs a row to have been selected already, since it uses the bolded views and recipeFragment
	 * without null checks; it hides the holder and restores the list-level menu.
	 */
	public void removeRecipeListFragment(){
		FragmentManager manager = getSupportFragmentManager();
		currentlyBoldedText.setTypeface(null, Typeface.NORMAL);
		currentlyBoldedCount.setTypeface(null, Typeface.NORMAL);
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.remove(recipeFragment);
		transaction.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		((RelativeLayout)findViewById(R.id.folders_fragment_holder)).setVisibility(View.GONE);
		isFragmentOpen = false;
		changeMenuOptions();
	}
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = this.getMenuInflater();
    	inflater.inflate(R.menu.menu_folders, menu);
    	// The menu must be stored before changeMenuOptions runs, because that method reads this
    	// field.
    	this.menu = menu;
    	changeMenuOptions();
    	return super.onCreateOptionsMenu(menu);
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem logInOutItem = (MenuItem) menu.findItem(R.id.menu_login);
		MiteFenPreferences prefs = updatePreferences();
		// The login item is retitled each time the menu is prepared: the logout label when a
		// username is stored, the login label otherwise.
		if (prefs.username != null) {
			logInOutItem.setTitle(getString(R.string.logout_confirm_positive));
		} else {
			logInOutItem.setTitle(getString(R.string.login_title));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MiteFenPreferences prefs = updatePreferences();
		boolean handled = false;
		if (item.getItemId() == android.R.id.home) {
			// Home first closes an open folder; only when none is open does it finish and go to
			// SearchResults.
			if(isFragmentOpen){
				removeRecipeListFragment();
				handled = true;
			}else{
			Intent homeIntent = new Intent(this, SearchResults.class);
			finish();
			startActivity(homeIntent);
			handled = true;
			}
		}
		else if(item.getItemId() == R.id.menu_cancel_delete){
			// Leaving delete mode puts back normal taps, which fetch the recipe by id; taps at or
			// past the list size are ignored, so position 5 with 5 recipes does nothing.
			inDeleteMode = false;
			changeMenuOptions();
			recipeFragment.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position < recipeFragment.getRecipeList().size()) {
						GetRecipe getRecipe = new GetRecipe(FoldersActivity.this);
						getRecipe.execute(recipeFragment.getRecipeList().get(position).RecipeID);
					}
				}
			});
			handled = true;
		}
		else if(item.getItemId() == R.id.menu_add_folder){
			showCreateFolderDialog();
			handled = true;
		}
		else if(item.getItemId() == R.id.menu_rename_folder){
			showRenameFolderDialog(selectedFolder,selectedFolderId);
			handled = true;
		}
		else if(item.getItemId() == R.id.menu_delete_folder){
			showDeleteFolderDialog(selectedFolder);
			handled = true;
		}
		else if(item.getItemId() == R.id.menu_remove_recipe){
			// The toast explains the mode before taps start removing recipes.
			Toast.makeText(this, getString(R.string.folder_remove_recipe_toast), Toast.LENGTH_LONG).show();
			switchToDeleteMode();
			handled = true;
		}
		else if (item.getItemId() == R.id.menu_login) {
			// With no stored email the item is consumed without a dialog; confirming clears user
			// data and finishes.
			if (prefs.email != null) {
				DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearUserData();
						dialog.cancel();
						finish();
					}
				};
				DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				};
				Dialogs.showDialog(this, getString(R.string.alert_title_confirm), getString(R.string.logout_confirm_dialog),
						getString(R.string.logout_confirm_positive), posListener, getString(R.string.alert_negative_cancel), negListener);
			}
			handled = true;
		} else if (item.getItemId() == R.id.menu_settings) {
			// The settings screen class is chosen by API level.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				startActivity(new Intent(this, EditPreferences.class));
			} else {
				startActivity(new Intent(this, EditPreferencesHC.class));
			}
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	 
	/**
	 * Replaces the grid's click listener, so it relies on recipeFragment being open; the menu item
	 * that leads here is shown only while a fragment is open.
	 */
	private void switchToDeleteMode() {
		inDeleteMode = true;
		changeMenuOptions();
		recipeFragment.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				if (position < recipeFragment.getRecipeList().size()) {
					// Each tap starts a removal task for the tapped recipe in the selected folder.
					new removeFromFolder(recipeFragment.getRecipeList().get(position),selectedFolder).execute();
				}
			}
		});
		
	}
	
	/**
	 * Visibility follows two flags: inDeleteMode shows cancel-delete; an open fragment hides
	 * add-folder and shows remove, rename and delete, and the reverse applies otherwise.
	 */
	private void changeMenuOptions(){
		if(inDeleteMode){
			menu.findItem(R.id.menu_cancel_delete).setVisible(true);
		}else{
			menu.findItem(R.id.menu_cancel_delete).setVisible(false);
		}
		if(isFragmentOpen && menu != null){
			menu.findItem(R.id.menu_add_folder).setVisible(false);
			menu.findItem(R.id.menu_remove_recipe).setVisible(true);
			menu.findItem(R.id.menu_rename_folder).setVisible(true);
			menu.findItem(R.id.menu_delete_folder).setVisible(true);
		}else{
			menu.findItem(R.id.menu_add_folder).setVisible(true);
			menu.findItem(R.id.menu_remove_recipe).setVisible(false);
			menu.findItem(R.id.menu_rename_folder).setVisible(false);
			menu.findItem(R.id.menu_delete_folder).setVisible(false);
		}
	}
	
	/**
	 * The create dialog is given this activity when it is built.
	 */
	private void showCreateFolderDialog() {
		FolderCreate renameDialog = new FolderCreate(this);
		Dialogs.showDialogFragment(this, renameDialog);
		
	}
	
	private void showRenameFolderDialog(String oldName, String folderId) {
		FolderRename renameDialog = new FolderRename(oldName,folderId);
		Dialogs.showDialogFragment(this, renameDialog);		
	}
	
	/**
	 * The name is final so the confirm listener can capture it; confirming starts deleteFolder,
	 * and the state-loss variant lets the dialog be shown even after state is saved.
	 */
	private void showDeleteFolderDialog(final String folderName) {
		BODialogFragment deleteConfirm = new BODialogFragment()
		.setTitle(getString(R.string.menu_delete_folder))
		.setMessage(getString(R.string.folder_delete_confirm_msg))
		.setPositiveButton(getString(R.string.menu_delete_folder), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new deleteFolder(folderName).execute();
			}
		}).setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		Dialogs.showDialogFragmentAllowingStateLoss(this, deleteConfirm);		
	}
	
	public void updateReceivedRecipe(boolean resultSuccess, RecipeExtended recipe, boolean isRandom) {
		// Failure, a null recipe or a RecipeID of 0 is ignored; otherwise the recipe goes to the
		// detail screen as JSON in the recipe_json extra.
		if (resultSuccess && recipe != null && recipe.RecipeID != 0) {
			Gson gson = new Gson();
			String recipeJSON = gson.toJson(recipe);
			Intent recipeIntent = new Intent(this, RecipeDetailActivity.class);
			recipeIntent.putExtra("recipe_json", recipeJSON);
			startActivity(recipeIntent);
		}
	}

	/**
	 * Clears stored preferences, logs out of Facebook and clears the Quantcast user id, then pops
	 * the fragment back stack to its root and restarts at SearchResults.
	 */
	public void clearUserData() {
		PreferencesManager.clearPreferences(mPreferences);
		BOFacebookHelper.logout(this);
		QuantcastClient.recordUserIdentifier(null);
		FragmentManager fm = getSupportFragmentManager();
		try {
			// getBackStackEntryAt(0) throws when the back stack is empty; the catch below ignores
			// that.
			int rootFragment = fm.getBackStackEntryAt(0).getId();
			fm.popBackStack(rootFragment, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (Exception e) {
			// Empty back stack, don't bother
		}
		Intent homeIntent = new Intent(this, SearchResults.class);
		finish();
		startActivity(homeIntent);
	}
	
	/**
	 * Loads folders with their recipe counts off the main thread; the updateList flag decides
	 * whether a good result replaces the shown list.
	 */
	private class getFolders extends AsyncTask<GetFoldersResult, Void, Boolean>  {
		
		private boolean updateList;
		private List<FolderProperty> fetched;
		
		public getFolders( boolean updateList){
			this.updateList = updateList;
		}
		@Override
		protected Boolean doInBackground(GetFoldersResult... result) {
			boolean success = false;
			try{
				// Keeps the result in the task; the shared folders field is replaced in
				// onPostExecute together with the adapter.
				fetched = API.getFolderCountList(getApplicationContext());			
				// Success needs a non-null list; any exception also counts as failure.
				success = (fetched == null) ? false : true;
			} catch (Exception e) {
				success = false;
			}	
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				// An empty list shows a dialog and keeps the previous folders and adapter; the
				// loading view is hidden in every case, failure included.
				if(fetched.size() == 0){
					Dialogs.showDialog(FoldersActivity.this, "No Folders Present", "It looks like you have no folders. Please create one or use the pre-created ones!");
				}else{
					if(updateList){
						folders = fetched;
						AnalyticsManager.foldersList(mActivity);
						updateList();
					}
				}
			}
			loadingView.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Deletes a folder by name; only status 200 counts as success, which closes the open fragment
	 * and reloads the folder list.
	 */
	private class deleteFolder extends AsyncTask<String, Void, Boolean>  {

		private com.mitefen.android.api.models.Result response;
		private String folderName;
		
		public deleteFolder(String folderName){
			this.folderName = folderName;
		}
		
		@Override
		protected Boolean doInBackground(String... result) {
			try{
			response = API.deleteFolder(getApplicationContext(),folderName);
			}catch(Exception e){
				// On this path response stays null, so onPostExecute shows no message.
				return false;
			}
			
			return response.getStatusCode() == 200;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				AnalyticsManager.foldersRemove(mActivity, folderName);
				Toast.makeText(getApplicationContext(), "Folder Deleted! " + folderName, Toast.LENGTH_LONG).show();
				removeRecipeListFragment();
				refreshList();
			}else if(response != null){
				Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	/**
	 * Removes one recipe, by RecipeID, from the named folder.
	 */
	private class removeFromFolder extends AsyncTask<String, Void, Boolean>  {

		private com.mitefen.android.api.models.Result response;
		private String folderName;
		private Recipe recipe;
		
		public removeFromFolder(Recipe recipe, String folderName){
			this.recipe = recipe;
			this.folderName = folderName;
		}
		
		@Override
		protected Boolean doInBackground(String... result) {
			try{
			response = API.removeFromFolder(getApplicationContext(),recipe.RecipeID,folderName);
			} catch (Exception e) {
				return false;
			}

			// Only status 200 counts as success; the response message is shown otherwise.
			return response.getStatusCode() == 200;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				AnalyticsManager.foldersRecipeRemove(mActivity, folderName);
				Toast.makeText(getApplicationContext(), "Removed " + recipe.Title + " Successfully!", Toast.LENGTH_LONG).show();
			}else if(response != null){
				Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
			}
			// Whether or not removal worked, the fragment is replaced with a new one so the grid
			// reloads, and the folder counts are refreshed.
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			recipeFragment = new FolderResultListFragment(selectedFolder,user);
			transaction.replace(R.id.folders_fragment_holder, recipeFragment);
			transaction.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
			refreshList();
			// Delete mode ends after each removal, so removing another recipe needs the menu item
			// again.
			inDeleteMode = false;
			changeMenuOptions();
		}
		
	}
}
