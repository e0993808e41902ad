/*
 * Adds an empty state to the loader-backed RecyclerView fragment. After the parent creates the
 * view, the message, icon and optional action button come from the subclass's getEmptyState. Each
 * time the recycler state changes, the empty view and the list are toggled based on whether the
 * list is empty. If ButterKnife binding left fields null, they are filled with manual lookups.
 */
package com.mitefen.android.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.mitefen.android.R;
import com.mitefen.android.util.list.EmptyState;

public abstract class LoaderEmptyStateRecyclerViewFragment<T extends Parcelable> extends LoaderRecyclerViewFragment<T>
{
@BindView(R.id.recycler_view_fragment_empty_text)
public TextView emptyTextView;
@BindView(R.id.recycler_view_fragment_empty_view)
public View   emptyView;
@BindView(R.id.recycler_view_fragment_empty_image)
public ImageView emptyImageView;
@BindView(R.id.recycler_view_fragment_empty_action)
public Button    emptyAction;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
	// The empty-state fields must already be bound when the parent returns, because they are used
	// straight away below.
	View view = super.onCreateView(inflater, container, savedInstanceState);

	// Empty state
	EmptyState emptyState = getEmptyState();

	emptyTextView.setText(emptyState.getMessage());
	emptyImageView.setImageDrawable(emptyState.getIcon());

	// The action button is shown only when the action text is non-empty, and only then does it get
	// its text and click handler.
	if (TextUtils.isEmpty(emptyState.getActionText()))
	{
		emptyAction.setVisibility(View.GONE);
	}
	else
	{
		emptyAction.setVisibility(View.VISIBLE);
		emptyAction.setText(emptyState.getActionText());
		emptyAction.setOnClickListener(emptyState.getActionOnClickListener());
	}

	return view;
}

@Override
public void onRecyclerViewStateChanged()
{
	super.onRecyclerViewStateChanged();

	// A null list is treated as not yet loaded, so the empty view stays hidden.
	if (list == null) emptyView.setVisibility(View.GONE);
	else
	{
		// For an empty list, the empty view becomes visible and the RecyclerView gone; for a
		// non-empty one it is the reverse. The loading view is hidden in both cases.
		if (emptyView != null) emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		if (recyclerView != null) recyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
		if (loadingView != null) loadingView.setVisibility(View.GONE);
	}
}

@Override
public void bindViewsIfButterKnifeFailed(View view)
{
	super.bindViewsIfButterKnifeFailed(view);

	// Each lookup runs only for a field that is still null, so views that were bound successfully
	// are kept.
	if (emptyTextView == null) emptyTextView = (TextView) view.findViewById(R.id.recycler_view_fragment_empty_text);
	if (emptyView == null) emptyView = view.findViewById(R.id.recycler_view_fragment_empty_view);
	if (emptyImageView == null) emptyImageView = (ImageView) view.findViewById(R.id.recycler_view_fragment_empty_image);
	if (emptyAction == null) emptyAction = (Button) view.findViewById(R.id.recycler_view_fragment_empty_action);
}

/**
 * Implement this to return a sensible {@link EmptyState} when your RecyclerView is not visible.
 *
 * @return the empty state to use in this fragment
 */

public abstract EmptyState getEmptyState();
}
