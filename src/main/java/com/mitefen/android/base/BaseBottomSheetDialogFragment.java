/*
 * Shows a Material bottom sheet dialog and forwards its state changes to a callback supplied by
 * the host Activity. onAttach keeps the Activity as a BottomSheetListener when it implements one.
 * onCreate, which runs after onAttach, asks that listener for a BottomSheetBehavior callback keyed
 * by this fragment's tag and id. Once the dialog is shown, onShow finds the sheet view, lowers its
 * peek height in landscape, and installs a behavior callback that forwards events and dismisses
 * when the sheet is hidden. onDetach removes that callback and clears both references, and Bridge
 * saves and restores instance state.
 */
package com.mitefen.android.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.mitefen.android.R;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.widgets.BottomSheetListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.livefront.bridge.Bridge;

import timber.log.Timber;

public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment implements DialogInterface.OnShowListener
{
public BottomSheetListener bottomSheetListener;
public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
public View bottomSheetView;

/* Lifecycle */

@Override
public void onAttach(Activity activity)
{
	super.onAttach(activity);

	// in case your Activity implements a callback to observe bottom sheet state
	try
	{
		// If the cast fails the listener stays null, so onCreate gets no callback and onShow
		// leaves the sheet behavior untouched.
		bottomSheetListener = (BottomSheetListener) activity;
	}
	catch (ClassCastException e)
	{
		Timber.w("It is recommended that %s implement BottomSheetListener for optimal handling.", activity.toString());
	}
}

@Override
public void onDetach()
{
	super.onDetach();
	// Clearing the behavior's callback stops the sheet from calling into this fragment's anonymous
	// callback after detach.
	if (bottomSheetView != null) BottomSheetBehavior.from(bottomSheetView).setBottomSheetCallback(null);
	bottomSheetCallback = null;
	bottomSheetListener = null;
}

@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	Bridge.restoreInstanceState(this, savedInstanceState);
	if (bottomSheetListener != null)
	{
		// Depends on onAttach having run first, which the fragment lifecycle ensures.
		bottomSheetCallback = bottomSheetListener.getBottomSheetCallback(getTag(), getId());
	}
}

@Override
public void onSaveInstanceState(Bundle outState)
{
	super.onSaveInstanceState(outState);
	Bridge.saveInstanceState(this, outState);
}

@Override
public void onDestroy()
{
	super.onDestroy();
	Bridge.clear(this);
}

/* Bottom sheet dialog */

@Override
public Dialog onCreateDialog(Bundle savedInstanceState)
{
	Dialog bottomSheetDialog = super.onCreateDialog(savedInstanceState);
	// The sheet view can only be looked up once the dialog is showing, so the setup waits for
	// onShow.
	bottomSheetDialog.setOnShowListener(this);
	return bottomSheetDialog;
}

@Override
public void onShow(DialogInterface dialogInterface)
{
	// Without a callback nothing is configured, including the landscape peek height.
	if (bottomSheetCallback != null)
	{
		BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
		bottomSheetView = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

		if (bottomSheetView != null)
		{
			//noinspection RestrictedApi
			BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetView);

			// in landscape, reduce the peek height to 240dp
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				// The 240dp value is turned into pixels for the current screen density.
				behavior.setPeekHeight(Utils.convertDpToPixel(getContext(), 240f));
			}

			behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
			{
				@Override
				public void onStateChanged(@NonNull View view, int state)
				{
					// The event is forwarded before the hidden check, so the host still sees
					// STATE_HIDDEN before the dismiss.
					bottomSheetCallback.onStateChanged(view, state);

					// dismiss the dialog whenever the sheet is hidden
					if (state == BottomSheetBehavior.STATE_HIDDEN) dismiss();
				}

				@Override
				public void onSlide(@NonNull View view, float offset)
				{
					bottomSheetCallback.onSlide(view, offset);
				}
			});
		}
	}
}
}
