/*
 * Renames an existing folder whose name and id are given at construction and kept across
 * re-creation through the saved Bundle. Confirming with a non-empty name starts a background task
 * that calls the rename API. On a zero status code the task logs analytics, shows a toast and
 * refreshes the hosting FoldersActivity list. The dialog is dismissed after every attempt, whether
 * or not it worked.
 */
package com.mitefen.android.dialogs;

import android.os.AsyncTask;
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

import com.mitefen.android.FoldersActivity;
import com.mitefen.android.R;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.Result;

public class FolderRename extends DialogFragment{
	
	private Button confirmRename;
	private Button cancelRename;
	private EditText renameEditText;
	private String oldName;
	private String oldFolderId;
	
	public FolderRename(){
	}
	
	public FolderRename(String oldName, String oldFolderId){
		this.oldName = oldName;
		this.oldFolderId = oldFolderId;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created instance takes back the folder its constructor was given.
		if (savedInstanceState != null) {
			oldName = savedInstanceState.getString("oldName");
			oldFolderId = savedInstanceState.getString("oldFolderId");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("oldName", oldName);
		outState.putString("oldFolderId", oldFolderId);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_folder_rename, container, false);
        TextView title  = (TextView) view.findViewById(R.id.textTitle);
        title.setText(getString(R.string.folder_rename_title));
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);		
		confirmRename = (Button) view.findViewById(R.id.folder_rename_button);
		cancelRename = (Button) view.findViewById(R.id.folder_rename_cancel);
		renameEditText = (EditText) view.findViewById(R.id.folder_rename);
		cancelRename.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}	
		});
		confirmRename.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty name never reaches the API; the user is told to enter one and the
				// dialog stays open.
				if(renameEditText.getText().toString().length() == 0){
					Toast.makeText(getActivity(), getString(R.string.folder_rename_toast), Toast.LENGTH_LONG).show();
				}
				else{
					// The task receives the current name and id as constructor values, so it keeps
					// no link to the fragment's fields.
					new renameFolder(renameEditText.getText().toString(),oldName,oldFolderId).execute();
				}						
			}	
		});
		return view;
	}
	
	
	private class renameFolder extends AsyncTask<String,Void,Boolean> {
		
		private String newName; 
		private String folderName;
		private String folderId;
		private Result response;
		
		public renameFolder(String newName, String folderName, String folderId){
			this.newName = newName;
			this.folderName = folderName;
			this.folderId = folderId;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				response = API.renameFolder(getActivity().getApplicationContext(),newName,folderName,folderId);			
			} catch (Exception e) {
				// An exception leaves response null, which onPostExecute uses to skip the server
				// message.
				return false;
			}
			// Status code 0 is the only value treated as success; any other code keeps the
			// server's message for onPostExecute.
			return  (response.getStatusCode() == 0) ? true:false; 
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Only this branch refreshes, casting the host to FoldersActivity, so this dialog has
			// to be shown from one.
			if(result){
				AnalyticsManager.foldersRename(getActivity(),folderName);
				// For example, renaming Soups to Stews shows Soups successfully renamed to Stews.
				Toast.makeText(getActivity(), folderName+" successfully renamed to "+newName,Toast.LENGTH_LONG).show();
				((FoldersActivity)getActivity()).refreshList();
			}else if(response != null){
				Toast.makeText(getActivity(), response.getMessage(),Toast.LENGTH_LONG).show();
			}
			// A failure after an exception shows no toast, yet the dialog still closes.
			getDialog().dismiss();
		}
	}
	
}
