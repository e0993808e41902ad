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

/**
 * Dialog asking for a new folder name and creating that folder on the server.
 */
public class FolderCreate extends DialogFragment{
	
	private Button confirmCreate;
	private Button cancelCreate;
	private EditText renameEditText;
	private FoldersActivity mActivity;
	
	//must have this empty constructor so that when the fragment is restored after changing orientation.. it can initialize
	public FolderCreate(){
		
	}
	/**
	 * When the fragment is rebuilt through the empty constructor, mActivity is taken from the
	 * FoldersActivity it is rebuilt in, so the list is still refreshed.
	 */
	public FolderCreate(FoldersActivity activity){
		this.mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created instance takes the screen that now hosts it in place of its constructor's.
		if (savedInstanceState != null && getActivity() instanceof FoldersActivity)
			mActivity = (FoldersActivity) getActivity();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_folder_create, container, false);
        TextView title  = (TextView) view.findViewById(R.id.textTitle);
        title.setText(getString(R.string.folder_add_title));
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);	
		confirmCreate = (Button) view.findViewById(R.id.folder_rename_button);
		cancelCreate = (Button) view.findViewById(R.id.folder_rename_cancel);
		renameEditText = (EditText) view.findViewById(R.id.folder_rename);
		cancelCreate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}	
		});
		confirmCreate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only a zero-length name is refused. A name of spaces is sent as typed.
				if(renameEditText.getText().toString().length() == 0){
					Toast.makeText(getActivity(), getString(R.string.folder_add_toast), Toast.LENGTH_LONG).show();
				}
				else{
					new createFolder(renameEditText.getText().toString()).execute();
				}						
			}	
		});
		return view;
	}
	
	private class createFolder extends AsyncTask<String,Void,Boolean> {
		
		private String folderName; 
		private Result response;
		
		public createFolder(String folderName){
			this.folderName = folderName;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				response = API.createFolder(getActivity().getApplicationContext(),folderName);			
			} catch (Exception e) {
				return false;
			}
			// The error message is shown in onPostExecute, on the UI thread
			return  (response.getStatusCode() == 0) ? true:false; 
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				AnalyticsManager.foldersAdd(getActivity(),folderName);
				Toast.makeText(getActivity(), "Folder Created! "+folderName,Toast.LENGTH_LONG).show();
			}
			else if(response != null){
				Toast.makeText(getActivity(), response.getMessage(),Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(getActivity(), "Folder could not be created",Toast.LENGTH_LONG).show();
			}
			//only refresh when opened from a FoldersActivity
			if(mActivity != null)
				mActivity.refreshList();
			// The dialog closes whether or not the folder was created.
			getDialog().dismiss();
		}
    }
}
