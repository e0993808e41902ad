/*
 * Abstract base for AlertDialog-backed dialog fragments, set up from fragment arguments. The title
 * and the three button labels can each be passed as a string or as a string resource id, and there
 * is also a padding flag. Subclasses supply the body through getContentView. Buttons are created
 * without listeners and are rewired when the dialog shows. Positive and negative clicks are then
 * reported by tag to a DialogFragmentListener before dismissing. Both listeners are resolved in
 * onAttach, preferring the parent fragment over the host context, and setListener can replace the
 * click listener.
 */
package com.mitefen.android.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.mitefen.android.util.ui.Utils;
import com.livefront.bridge.Bridge;

public abstract class BaseDialogFragment extends AppCompatDialogFragment
{
/* Fields */

public String                     title;
public String                     negativeButtonText;
public String                     neutralButtonText;
public String                     positiveButtonText;
/**
 * A boxed Boolean, overwritten in onCreate whenever arguments exist, where a missing key reads as
 * false.
 */
public Boolean                    dialogHasNoPadding = false;
public View                       contentView;
public DialogFragmentListener     listener;
public DialogFragmentDismissListener onDismissListener;

/* Listeners */

public final View.OnClickListener positiveOnClickListener = new View.OnClickListener()
{
	@Override
	public void onClick(View view)
	{
		if (listener != null)
		{
			Log.e("TAG", ": " + getTag());
			listener.onPositiveButtonClicked(getTag());
		}

		//if dialog was already dismissed, don't pop it off the fragment manager
		if (getFragmentManager() != null)
		{

			// Allowing state loss stops a click that arrives after the host saved its state from
			// throwing.
			dismissAllowingStateLoss();
		}
	}
};

public final View.OnClickListener negativeOnClickListener = new View.OnClickListener()
{
	@Override
	public void onClick(View view)
	{
		if (listener != null) listener.onNegativeButtonClicked(getTag());

		//if dialog was already dismissed, don't pop it off the fragment manager
		if (getFragmentManager() != null)
		{

			dismissAllowingStateLoss();
		}
	}
};

public final View.OnClickListener neutralOnClickListener = new View.OnClickListener()
{
	@Override
	public void onClick(View v)
	{
		// The neutral button only dismisses and reports nothing to the listener.
		dismissAllowingStateLoss();
	}
};

/* Lifecycle */

@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	Bridge.restoreInstanceState(this, savedInstanceState);
	Bundle args = getArguments();
	if (args != null)
	{
		title = args.getString("title");
		negativeButtonText = args.getString("negativeButtonText");
		positiveButtonText = args.getString("positiveButtonText");
		neutralButtonText = args.getString("neutralButtonText");
		dialogHasNoPadding = args.getBoolean("dialogHasNoPadding");

		// A string argument takes precedence over the resource id. If the id is absent, getInt
		// returns 0, and getString(0) throws Resources.NotFoundException, which is swallowed, so
		// the title stays empty and is not set on the builder.
		if (TextUtils.isEmpty(title))
		{
			try
			{
				title = getString(args.getInt("titleResId"));
			}
			catch (Resources.NotFoundException e)
			{
				/* Do nothing */
			}
		}

		if (TextUtils.isEmpty(negativeButtonText))
		{
			try
			{
				negativeButtonText = getString(args.getInt("negativeButtonTextResId"));
			}
			catch (Resources.NotFoundException ignored)
			{
				/* Do nothing */
			}
		}

		if (TextUtils.isEmpty(neutralButtonText))
		{
			try
			{
				neutralButtonText = getString(args.getInt("neutralButtonTextResId"));
			}
			catch (Resources.NotFoundException ignored)
			{
				/* Do nothing */
			}
		}

		if (TextUtils.isEmpty(positiveButtonText))
		{
			try
			{
				positiveButtonText = getString(args.getInt("positiveButtonTextResId"));
			}
			catch (Resources.NotFoundException ignored)
			{
				/* Do nothing */
			}
		}
	}
}

@Override
public Dialog onCreateDialog(Bundle savedInstanceState)
{
	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	if (!TextUtils.isEmpty(title))
	{
		builder.setTitle(title);
	}

	// The root is null because the AlertDialog attaches the view itself through setView.
	contentView = getContentView(LayoutInflater.from(getActivity()), null);
	if (contentView != null)
	{
		if (!dialogHasNoPadding)
		{
			padContentView();
		}
		builder.setView(contentView);
	}

	if (!TextUtils.isEmpty(negativeButtonText))
	{
		// Buttons get null listeners here because onShow replaces each button's click handler.
		// That bypasses AlertDialog's automatic dismiss and sends clicks through the fragment's
		// listeners.
		builder.setNegativeButton(negativeButtonText, null);
	}

	if (!TextUtils.isEmpty(neutralButtonText))
	{
		builder.setNeutralButton(neutralButtonText, null);
	}

	if (!TextUtils.isEmpty(positiveButtonText))
	{
		builder.setPositiveButton(positiveButtonText, null);
	}
	final AlertDialog dialog = builder.create();

	// Touching outside the dialog cancels it, which still ends in onDismiss.
	dialog.setCanceledOnTouchOutside(true);

	// Route button clicks to the fragment's own click listeners instead of the default dismiss
	dialog.setOnShowListener(new DialogInterface.OnShowListener()
	{
		@Override
		public void onShow(DialogInterface dialogInterface)
		{
			AlertDialog dialog = (AlertDialog) dialogInterface;

			Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			// The getters are used instead of the fields, so subclasses can override them to
			// change what a button does.
			positiveButton.setOnClickListener(getPositiveOnClickListener());

			Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			negativeButton.setOnClickListener(getNegativeOnClickListener());

			Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
			neutralButton.setOnClickListener(getNeutralOnClickListener());
		}
	});

	return dialog;
}

public abstract View getContentView(LayoutInflater inflater, ViewGroup root);

/**
 * Applies 24dp on all four sides. It needs contentView to be non-null and a context to be
 * attached.
 */
public final void padContentView()
{
	int padding = Utils.convertDpToPixel(getContext(), 24);
	contentView.setPadding(padding, padding, padding, padding);
}

public View.OnClickListener getPositiveOnClickListener()
{
	return positiveOnClickListener;
}

public View.OnClickListener getNegativeOnClickListener()
{
	return negativeOnClickListener;
}

public View.OnClickListener getNeutralOnClickListener()
{
	return neutralOnClickListener;
}

/**
 * Set after onAttach, this replaces whatever listener onAttach resolved.
 */
public void setListener(DialogFragmentListener listener)
{
	this.listener = listener;
}

@Override
public void onAttach(Context context)
{
	super.onAttach(context);
	// A parent fragment that implements the interface wins over the Activity. For example, a
	// dialog shown from a child fragment manager reports to that fragment.
	if (getParentFragment() != null && getParentFragment() instanceof DialogFragmentListener)
	{
		listener = (DialogFragmentListener) getParentFragment();
	}
	else if (context instanceof DialogFragmentListener)
	{
		listener = (DialogFragmentListener) context;
	}

	// The dismiss listener is resolved separately, so the parent and the Activity can each fill a
	// different role.
	if (getParentFragment() != null && getParentFragment() instanceof DialogFragmentDismissListener)
	{
		onDismissListener = (DialogFragmentDismissListener) getParentFragment();
	}
	else if (context instanceof DialogFragmentDismissListener)
	{
		onDismissListener = (DialogFragmentDismissListener) context;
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

@Override
public void onDetach()
{
	super.onDetach();
	listener = null;
}

@Override
public void onDismiss(DialogInterface dialog)
{
	super.onDismiss(dialog);
	if (null != onDismissListener)
	{
		// The tag lets one host tell apart several dialogs it has shown.
		onDismissListener.onDismiss(getTag());
	}
}

@Override
public void dismiss()
{
	super.dismiss();
}

/* Inner classes */

public interface DialogFragmentListener
{

/**
 * Each callback receives the dialog's fragment tag so one host can serve several dialogs.
 */
void onNegativeButtonClicked(String tag);

void onPositiveButtonClicked(String tag);
}

public interface DialogFragmentDismissListener
{

void onDismiss(String tag);
}
}
