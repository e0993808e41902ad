/*
 * Lets the user edit or delete one private note on a recipe, shown over a RecipeDetailActivity.
 * newInstance puts the note and its id in static fields, and the view fills the text box from that
 * note. Each button starts a background task that calls the API with noteID and the shared note.
 * On success a task shows a toast, passes the outcome to the OnDialogCloseListener and dismisses.
 * On failure it only shows a toast and leaves the dialog open, and onPause cancels any running
 * task.
 */
package com.mitefen.android.dialogs;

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

import com.google.gson.Gson;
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

public class EditPrivateNote extends DialogFragment {
	private Button mUpdateButton;
	private Button mDeleteButton;
	private EditText comment;
	private UpdatePrivateNoteThread updatePrivateNote;
	private DeletePrivateNoteThread deletePrivateNote;
	private int recipeId;
	/**
	 * These are static, so every instance shares them, and the latest newInstance call, or a
	 * re-created instance from its saved state, sets the note and id they all use.
	 */
	private static PrivateNote noteToUpdate;
	private static int noteID;
	private MiteFenPreferences prefs;
	/**
	 * Set only by newInstance and not saved, so after re-creation it is null and the callbacks
	 * below are skipped.
	 */
	private OnDialogCloseListener listener;
	
	public static EditPrivateNote newInstance(int recipeId,PrivateNote privateNote,int noteid,OnDialogCloseListener listener){
		EditPrivateNote f = new EditPrivateNote();
		f.listener = listener;
		noteToUpdate = privateNote;
		noteID = noteid;
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created instance takes back the note newInstance was given.
		if (savedInstanceState != null) {
			// The note travels through the Bundle as JSON text, written by onSaveInstanceState
			// below.
			noteToUpdate = new Gson().fromJson(savedInstanceState.getString("noteToUpdate"), PrivateNote.class);
			noteID = savedInstanceState.getInt("noteID");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("noteToUpdate", new Gson().toJson(noteToUpdate));
		outState.putInt("noteID", noteID);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.dialog_edit_private_note, container, false);
        // Window features have to be requested before the dialog gets its content, which is why
        // this runs while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);
        TextView title  = (TextView) myView.findViewById(R.id.textTitle);
        title.setText(getString(R.string.edit_private_note_title));
        mUpdateButton = (Button)myView.findViewById(R.id.btn_update);
        mDeleteButton = (Button)myView.findViewById(R.id.btn_delete);
        comment = (EditText)myView.findViewById(R.id.review_comment);
        comment.setText(noteToUpdate.Notes);
        mUpdateButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// A second tap cancels the running update first; a cancelled AsyncTask does not
				// run onPostExecute, so only the newest result is reported.
				if (updatePrivateNote != null) {
					updatePrivateNote.cancel(true);
					updatePrivateNote = null;
				}

				updatePrivateNote = new UpdatePrivateNoteThread();
				updatePrivateNote.execute();
			}        	
        });
        mDeleteButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (deletePrivateNote != null) {
					deletePrivateNote.cancel(true);
					deletePrivateNote = null;
				}

				deletePrivateNote = new DeletePrivateNoteThread();
				deletePrivateNote.execute();
			}
        	
        }); 
        // Both casts assume the host is a RecipeDetailActivity; any other host throws
        // ClassCastException here.
        recipeId = ((RecipeDetailActivity) getActivity()).mRecipe.RecipeID;
        prefs = ((RecipeDetailActivity) getActivity()).updatePreferences();
        return myView;
    }

	@Override
	public void onPause() {
		super.onPause();

		// Cancelled tasks skip onPostExecute, so no toast or dismiss runs after the dialog has
		// paused.
		if (updatePrivateNote != null) {
			updatePrivateNote.cancel(true);
		}
		if (deletePrivateNote != null) {
			deletePrivateNote.cancel(true);
		}
	}
	
	/**
	 * Runs on a background thread and reads the text box directly; the String params are never
	 * used.
	 */
	public class UpdatePrivateNoteThread extends AsyncTask<String, Void, Boolean> {
		PrivateNote response;
		@Override
		protected Boolean doInBackground(String... params) {
			String message = comment.getText().toString();
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			
			// The edit is written into the shared note itself, stamped with today's date as
			// year-month-day text, before it is sent.
			noteToUpdate.Date = dateFormat.format(new Date());
			noteToUpdate.Notes = message; 
			
			try {
				response = API.updatePrivateNote(noteID,noteToUpdate,getActivity().getApplicationContext());
			} catch (Exception e) {
				DebugLog.LOGE("Error in trying to update private note: ", e);
				return false;
			}
			// A null reply counts as failure, the same as an exception.
			return response == null ? false : true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Context context = getActivity().getBaseContext();
			if(result && response != null){
				Toast.makeText(context,R.string.successful_updating_private_note, Toast.LENGTH_SHORT).show();
				if (listener != null) {
					// The update passes the Boolean result to the listener, while the delete task
					// passes the note itself.
					listener.dialogClosed(result);
				}
				dismiss();
			}else{
				Toast.makeText(context,R.string.error_updating_private_note, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
    }
	
	public class DeletePrivateNoteThread extends AsyncTask<String, Void, Boolean> {
		String response;
		@Override
		protected Boolean doInBackground(String... params) {
			String message = comment.getText().toString();
			DateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd");
			PrivateNote newNote = new PrivateNote();
			newNote.RecipeID = recipeId;
			newNote.UserID = prefs.userId;
			newNote.Notes = message; 
			newNote.Date = dateFormat.format(new Date());
			
			try {
				// The request sends noteID and the shared noteToUpdate, and the reply is checked
				// as text.
				response = API.deletePrivateNote(noteID,noteToUpdate,getActivity().getApplicationContext());
			} catch (Exception e) {
				DebugLog.LOGE("Error in trying to delete private note: ", e);
				return false;
			}
			return response == null ? false : true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Context context = getActivity().getBaseContext();
			// result is true only when response is non-null, so contains runs only on a real
			// reply; success also needs that reply to include OK.
			if(result && response.contains("OK")){
				Toast.makeText(context,R.string.successful_deleting_private_note, Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.dialogClosed(noteToUpdate);
				}
				dismiss();
			}
			else{
				Toast.makeText(context,R.string.error_deleting_private_note, Toast.LENGTH_SHORT).show();
			}
			
			super.onPostExecute(result);
		}
    }
}
