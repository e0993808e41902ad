package com.mitefen.android.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Alert dialog with a title, a message and up to two buttons. Clicks reach the
 * DialogFragmentListener of the parent fragment or host, or the one set with setListener, with
 * this dialog's tag.
 */
public class AlertDialogFragment extends BaseDialogFragment
{

/**
 * @param negativeButtonText null for a dialog with only the positive button
 */
public static AlertDialogFragment newInstance(String title, String message, String positiveButtonText, String negativeButtonText)
{
	AlertDialogFragment fragment = new AlertDialogFragment();
	Bundle args = new Bundle();
	args.putString("title", title);
	args.putString("message", message);
	args.putString("positiveButtonText", positiveButtonText);
	args.putString("negativeButtonText", negativeButtonText);
	fragment.setArguments(args);
	return fragment;
}

@Override
public View getContentView(LayoutInflater inflater, ViewGroup root)
{
	TextView messageView = new TextView(inflater.getContext());
	messageView.setText(getArguments() != null ? getArguments().getString("message") : null);
	return messageView;
}
}
