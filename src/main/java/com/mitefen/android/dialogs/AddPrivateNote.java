/*
 * Shows a dialog where the user types a private note for one recipe and posts it off the UI
 * thread. The note combines the recipe id from the fragment arguments, the user id from
 * preferences supplied by the host activity, the typed text and today's date. A button tap starts
 * an AddPrivateNoteThread, which builds and posts the note and then reports back on the UI thread.
 * A plain success closes the dialog and hands the server's note to the listener, while a server
 * message or a failure leaves it open. onPause cancels any running post.
 */
package com.mitefen.android.dialogs;

import android.app.Activity;
import android.content.Context;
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

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.R;
import com.mitefen.android.RecipeDetailActivity;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.PrivateNote;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.utilities.DebugLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddPrivateNote extends DialogFragment {
	
    public static AddPrivateNote newInstance(Activity activity, int recipeId,  OnDialogCloseListener listener) {
        AddPrivateNote f = new AddPrivateNote();
        // The listener is held only in a field, not in the arguments, so it can be null and is
        // checked before use.
        f.listener = listener;
        // Kept in the arguments, so each instance keeps its own recipe id, also after recreation.
        Bundle args = new Bundle();
        args.putInt("recipeId", recipeId);
        f.setArguments(args);
        return f;
    }

	private int mRecipeId;
    private OnDialogCloseListener listener;

	private MiteFenPreferences prefs; 
	private AddPrivateNoteThread addPrivateNote;
	private PrivateNote newNote;

    private Button add;
    private EditText comment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View myView = inflater.inflate(R.layout.dialog_add_private_note, container, false);
    	TextView title = (TextView) myView.findViewById(R.id.textTitle);
    	title.setText(getString(R.string.add_private_note_title));
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        add = (Button) myView.findViewById(R.id.add_item);
        comment = (EditText) myView.findViewById(R.id.review_comment);
        
        add.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
        		// A tap while a post is still running is ignored, so the note is sent once. A cancelled AsyncTask skips
        		// onPostExecute, so only the newest request can toast or close the dialog.
        		if (addPrivateNote != null && addPrivateNote.getStatus() != AsyncTask.Status.FINISHED){
        			return;
        		}
        		if (addPrivateNote != null){
    				addPrivateNote.cancel(true);
    				addPrivateNote = null;
    			}
        		 addPrivateNote = new AddPrivateNoteThread();
        		 addPrivateNote.execute();
            }
        });
        
        getDialog().setTitle(getText(R.string.add_private_note_title).toString());
        
        // The host must be a RecipeDetailActivity, or this cast throws; prefs and mRecipeId are
        // set here, before any tap can start the task that reads them.
        prefs = ((RecipeDetailActivity)getActivity()).updatePreferences();
        mRecipeId = getArguments().getInt("recipeId");

		return myView;
    }    

    private void setProgressDialog(String dialog_text) {
	}

    private void stopProgress() {
	}

    
    @Override
	public void onPause(){
		super.onPause();
		// A cancelled task does not run onPostExecute, so a post still in flight when the dialog
		// pauses cannot toast or dismiss afterwards.
		if (addPrivateNote != null){
			addPrivateNote.cancel(true);
		}
	}
	
    public class AddPrivateNoteThread extends AsyncTask<String, Void,Boolean>{
		/**
		 * Written in doInBackground and read in onPostExecute on the UI thread once the background
		 * work is done.
		 */
		PrivateNote response;

		@Override
		protected void onPreExecute(){
			setProgressDialog(getString(R.string.adding_private_note));
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// The text is read from the EditText when the task runs, so whatever is typed at tap
			// time is sent.
			String message = comment.getText().toString();
			// Formats the current day in the default time zone as a four-digit year, two-digit
			// month and two-digit day, joined by hyphens.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			newNote = new PrivateNote();
			newNote.RecipeID = mRecipeId;
			newNote.UserID = prefs.userId;
			newNote.Notes = message;
			newNote.Date = dateFormat.format(new Date());			
			
			try {
				
				response = API.PostPrivateNoteToRecipe(newNote, getActivity().getApplicationContext());				
				
			} catch (Exception e) {
				// Any exception from the post, network or parsing alike, is logged and reported as
				// a failure.
				DebugLog.LOGE("Error in trying to add private note: ", e);
				return false;
			} 

			// A call that returns without error but with no object also counts as a failure.
			return (response == null) ? false : true;
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			stopProgress();
			Context context = getActivity().getBaseContext();
			if (result){
				// A non-empty Message from the server is shown as is and the dialog stays open
				// without notifying the listener; only a null or empty Message is treated as plain
				// success.
				if((response.Message != null) && (!response.Message.equals(""))){
					Toast.makeText(context, response.Message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.successful_adding_private_note, Toast.LENGTH_SHORT).show();
					if (listener != null)
						listener.dialogClosed(response);
					dismiss();
				}
				
			} else {
				Toast.makeText(context, R.string.error_adding_review, Toast.LENGTH_SHORT).show();				
			}
			super.onPostExecute(result);
		}
    }
}
