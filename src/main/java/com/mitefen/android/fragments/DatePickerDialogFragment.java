/*
 * Shows a date picker opened at today's date and sends the chosen date to the fragment given to
 * the constructor, which must implement DatePickerDialog.OnDateSetListener or the cast in
 * onCreateDialog throws.
 */
package com.mitefen.android.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {
	
	private Fragment mFragment;
	
	public DatePickerDialogFragment(){
	}
	
	public DatePickerDialogFragment(Fragment callback){
		mFragment = callback;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar rightNow = Calendar.getInstance();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it passes through
        // unchanged.
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) mFragment, rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DAY_OF_MONTH));  
	}
}
