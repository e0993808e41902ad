/*
 * Lists the user's folders and adds one recipe to the folder picked. The list loads in a
 * background task started from onCreateView; once it arrives, a tap on a row stores its name in
 * selectedFolder and highlights it. The add button sends recipeId and that name in a second task,
 * whose answer is toasted before the dialog closes. recipeId comes from the constructor and
 * survives re-creation through the saved state.
 */
package com.mitefen.android.dialogs;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.R;
import com.mitefen.android.adapters.FoldersListAdapter;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.FolderProperty;
import com.mitefen.android.api.models.GetFoldersResult;
import com.mitefen.android.api.models.Result;
import com.mitefen.android.utilities.Dialogs;

import java.util.List;

public class ShowFoldersDialogFragment extends DialogFragment {

	private ListView foldersList;
	private FoldersListAdapter foldersAdapter;

	private Button addRecipeButton;
	private Button cancelButton;

	private List<FolderProperty> folders;
	private String selectedFolder;
	
	/**
	 * Handles kept so onDestroyView can cancel the tasks.
	 */
	private getFolders GetFolders; 
	private addToFolder AddToFolder;

	/**
	 * Stays 0 when the no-argument constructor is used and no saved state exists.
	 */
	private int recipeId = 0;

	public ShowFoldersDialogFragment(){
	}

	public ShowFoldersDialogFragment(int recipeId){
		this.recipeId = recipeId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created instance takes back the recipe its constructor was given.
		if (savedInstanceState != null)
			recipeId = savedInstanceState.getInt("recipeId");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("recipeId", recipeId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.dialog_folder_showrecipes, container, false);		
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);

		TextView title = (TextView) myView.findViewById(R.id.textTitle);
		title.setText(getString(R.string.folder_add_recipe_dialog_title));

		foldersList = (ListView) myView.findViewById(R.id.folder_list);

		addRecipeButton = (Button) myView.findViewById(R.id.button_add_recipe);
		cancelButton = (Button) myView.findViewById(R.id.button_cancel);

		addRecipeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Without a tapped row only a toast appears; each click otherwise starts a new add
				// task, and only the latest is kept for cancelling.
				if(selectedFolder == null){
					Toast.makeText(getActivity(), getString(R.string.folder_add_recipe_dialog_msg), Toast.LENGTH_LONG).show();;
				} else AddToFolder = (addToFolder) new addToFolder(recipeId, selectedFolder).execute();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// true asks the task to fill the list when it succeeds.
		GetFolders = (getFolders) new getFolders(true).execute();

		return myView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A cancelled task skips onPostExecute, so the list is never filled into a destroyed view.
		if (GetFolders != null)
			GetFolders.cancel(true);
		// An add already sent still completes; only its answer, for a gone dialog, is dropped.
		if (AddToFolder != null)
			AddToFolder.cancel(false);
	}

	/**
	 * Rebuilt from the loaded folders; the row click listener is set here, so rows can be chosen
	 * only after loading.
	 */
	private void updateList() {
		foldersAdapter = new FoldersListAdapter(getActivity(),folders);
		foldersList.setAdapter(foldersAdapter);

		foldersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				LinearLayout itemLayout = (LinearLayout)view.findViewById(R.id.layout_folder_item);

				TextView folderName = (TextView)view.findViewById(R.id.folder_name);

				// All rows lose their highlight first, so only the tapped row stays marked; the
				// selection is the row's shown name.
				resetItemBackgrounds(foldersList);
				selectedFolder = folderName.getText().toString();

				itemLayout.setBackgroundColor(Color.parseColor("#287AA9")); 
			}
		});


	}

	/**
	 * Walks the views depth-first: each LinearLayout gets the background reset and is not entered,
	 * and other view groups are searched further.
	 */
	private void resetItemBackgrounds(ViewGroup viewGroup) {
		for(int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			if(view instanceof LinearLayout)
				view.setBackgroundColor(Color.parseColor("#00000000")); 
			else if(view instanceof ViewGroup)
				resetItemBackgrounds((ViewGroup)view);
		}
	} 

	private class addToFolder extends AsyncTask<String, Void, Boolean> {
		private int recipeID;
		private String folderName;
		private Result response;

		public addToFolder(int recipeId, String folderName){
			this.recipeID = recipeId;
			this.folderName = folderName;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result;
			try{
				// If the call throws, false is returned and response stays null; otherwise only
				// status 200 counts as success.
				response = API.addToFolder(getActivity().getApplicationContext(), recipeID, folderName);	
			}
			catch (Exception e) {
				return false;
			}

			result = response.getStatusCode() == 200 ? true: false;

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {	
			if (result){
				AnalyticsManager.foldersRecipeAdd(getActivity(), folderName);
				Toast.makeText(getActivity(), "Recipe added Successfully!", Toast.LENGTH_LONG).show();
			}
			else{
				// response stays null when the API call threw
				String message = response != null ? response.getMessage() : getString(R.string.error_api_call_failed);
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}

			// The dialog closes after either toast.
			getDialog().dismiss();
		}
	}
	private class getFolders extends AsyncTask<GetFoldersResult, Void, Boolean> {
		private boolean updateList = false;

		public getFolders(boolean updateList){
			this.updateList = updateList;
		}

		@Override
		protected Boolean doInBackground(GetFoldersResult... params) {
			boolean result;
			try{
				// Assigned on the background thread and read on the main thread in onPostExecute,
				// which runs after this returns.
				folders = API.getFolderCountList(getActivity().getApplicationContext());		
				result = folders == null ? false : true;
			}
			catch (Exception e) {
				return false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {	
			// On failure nothing is shown; an empty list shows one string as both title and
			// message and leaves the list unfilled.
			if(result){
				if(folders.size() == 0){
					Dialogs.showDialog(getActivity(), getString(R.string.error_no_folders), getString(R.string.error_no_folders));
				}
				else if (updateList){
					updateList();
				}
			}
		}
	}
}
