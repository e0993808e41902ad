/*
 * Asks the user to confirm sharing a recipe action to Facebook, with a checkbox to remember the
 * choice for that kind of action. The caller passes the recipe and action code through initialize,
 * and onSaveInstanceState and onCreate carry both across re-creation as a JSON string and an int.
 * onCreateDialog builds an AlertDialog around a custom layout. Its confirm button may set the
 * matching "always share" preference and then starts the action through BOFacebookHelper. Its
 * cancel button may set the matching "never share" preference and starts nothing. The isChecked
 * field, written by the checkbox listener, is the state both buttons read.
 */
package com.mitefen.android.facebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.api.models.RecipeExtended;

public class FacebookActionConfirmationDialog extends DialogFragment{
	RecipeExtended recipe;
	int actionCode;
	String actionType;

	/**
	 * Mirrors the remember checkbox; false until the user ticks it, and not written to the saved
	 * state.
	 */
	private boolean isChecked; 

	/**
	 * Must be called before the dialog is shown. The recipe and code are kept in fields and in the
	 * saved state, never in the fragment arguments.
	 */
	public void initialize(RecipeExtended recipe, int actionType){
		this.recipe = recipe;
		this.actionCode = actionType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created instance takes back what initialize was given.
		if (savedInstanceState != null) {
			// Reads back the JSON that onSaveInstanceState wrote, giving a new RecipeExtended
			// object rather than the one passed to initialize.
			recipe = new Gson().fromJson(savedInstanceState.getString("recipe"), RecipeExtended.class);
			actionCode = savedInstanceState.getInt("actionCode");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// As JSON: the recipe's ingredients and nutrition are not Serializable.
		outState.putString("recipe", new Gson().toJson(recipe));
		outState.putInt("actionCode", actionCode);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

		// Computed before inflating; for any code other than the three known ones this is an empty
		// string, so the checkbox has no label.
		String checkBoxText = getShareType(actionCode);

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_action_confirm, null, false);
		// Below Honeycomb the container is given an explicit white background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			view.findViewById(R.id.action_confirm_container).setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		}
		TextView textView = (TextView) view.findViewById(R.id.textTitle);
		textView.setText(getString(R.string.facebook_share_confirm_title));
		textView.setTextColor(getActivity().getResources().getColor(R.color.black));
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxRemember);
		checkBox.setText(checkBoxText);
		checkBox.setTextColor(getActivity().getResources().getColor(R.color.black));
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				FacebookActionConfirmationDialog.this.isChecked = isChecked;
			}
		});

		alertBuilder.setPositiveButton(R.string.facebook_share_confirm_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Preferences are touched only when the box is ticked; otherwise the choice covers
				// just this one action.
				if(isChecked){
					PreferencesManager pm = new PreferencesManager();
					MiteFenPreferences preferences = pm.getPreferences(getActivity());
					//141 = favorite, 140 = wants to try, 143 = love
					if(actionCode == BOFacebookHelper.REQUEST_CODE_ACTION_FAVORITE){
						preferences.alwaysShareFavorite = true;
						preferences.neverShareFavorite = false;
					}
					else if(actionCode == BOFacebookHelper.REQUEST_CODE_ACTION_WANT){
						preferences.alwaysShareWant = true;
						preferences.neverShareWant = false;
					}
					else if(actionCode == BOFacebookHelper.REQUEST_CODE_ACTION_LOVE){
						preferences.alwaysShareLove = true;
						preferences.neverShareLove = false;
					}
					pm.savePreferences(getActivity(), preferences);
				}
				// Runs whether or not the box was ticked, after any preference change has been
				// saved.
				BOFacebookHelper.startAction(getActivity(), recipe, actionCode, true);
			}
		});

		alertBuilder.setNegativeButton(R.string.facebook_share_cancel_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only records the "never" choice when ticked; no share action is started.
				if(isChecked){
					PreferencesManager pm = new PreferencesManager();
					MiteFenPreferences preferences = pm.getPreferences(getActivity());
					if(actionCode == BOFacebookHelper.REQUEST_CODE_ACTION_FAVORITE){
						preferences.alwaysShareFavorite = false;
						preferences.neverShareFavorite = true;
					}
					else if(actionCode == BOFacebookHelper.REQUEST_CODE_ACTION_WANT){
						preferences.alwaysShareWant = false;
						preferences.neverShareWant = true;
					}
					else if(actionCode == BOFacebookHelper.REQUEST_CODE_ACTION_LOVE){
						preferences.alwaysShareLove = false;
						preferences.neverShareLove = true;
					}
					pm.savePreferences(getActivity(), preferences);
				}
			}
		});
		
		AlertDialog dialog = alertBuilder.create();
		//zero spacing so the custom view fills the dialog
		dialog.setView(view, 0, 0, 0, 0);
		// The no-title feature is requested here, before the dialog is shown and its window
		// content is installed, because a window feature must be requested before that point.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;

	}

	/**
	 * Fills the placeholder in facebook_remember with the share kind's string; for example, the
	 * favorite code formats it with facebook_share_my_favorites, and an unknown code returns "".
	 */
	private String getShareType(int actionType){
		String checkboxText = getString(R.string.facebook_remember);

		if(actionType == BOFacebookHelper.REQUEST_CODE_ACTION_FAVORITE){
			checkboxText = String.format(checkboxText, getString(R.string.facebook_share_my_favorites));
		}
		else if(actionType == BOFacebookHelper.REQUEST_CODE_ACTION_WANT){
			checkboxText = String.format(checkboxText,  getString(R.string.facebook_share_wants_to_try));
		}
		else if(actionType == BOFacebookHelper.REQUEST_CODE_ACTION_LOVE){
			checkboxText = String.format(checkboxText, getString(R.string.facebook_share_love));
		}else{
			checkboxText = "";
		}
		return checkboxText;
	}
}
