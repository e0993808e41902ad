/*
 * Shows a date picker opened on today's date and hands the chosen date to the fragment given at
 * construction, which must implement DatePickerDialog.OnDateSetListener or the cast in
 * onCreateDialog throws. That fragment is stored through the parent fragment manager in
 * onSaveInstanceState and looked up again in onCreate, so a re-created dialog still reports to it.
 */
package com.mitefen.android.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment{
	
	private Fragment mFragment; 	
	
	public DatePickerDialogFragment(){
	}

	public DatePickerDialogFragment(Fragment callback){  
        mFragment = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created instance takes back the fragment its constructor was given.
		if (savedInstanceState != null)
			mFragment = getParentFragmentManager().getFragment(savedInstanceState, "mFragment");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mFragment != null)
			getParentFragmentManager().putFragment(outState, "mFragment", mFragment);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so the three values pass
		// straight through.
		final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
 
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener)mFragment, year, month, day);
	}
	
}
