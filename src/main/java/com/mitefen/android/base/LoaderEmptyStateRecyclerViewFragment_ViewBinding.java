/*
 * ButterKnife view binding for LoaderEmptyStateRecyclerViewFragment. It binds the four empty-state
 * views after the loader superclass binding, and it clears them before the superclass unbinds.
 */
package com.mitefen.android.base;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.mitefen.android.R;

public class LoaderEmptyStateRecyclerViewFragment_ViewBinding extends LoaderRecyclerViewFragment_ViewBinding
{
public LoaderEmptyStateRecyclerViewFragment target;

@UiThread
public LoaderEmptyStateRecyclerViewFragment_ViewBinding(LoaderEmptyStateRecyclerViewFragment target, View source)
{
	super(target, source);

	this.target = target;

	// Each required lookup throws when the id is absent from the layout, naming the field in the
	// message.
	target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.recycler_view_fragment_empty_text, "field 'emptyTextView'", TextView.class);
	target.emptyView = Utils.findRequiredView(source, R.id.recycler_view_fragment_empty_view, "field 'emptyView'");
	target.emptyImageView = Utils.findRequiredViewAsType(source, R.id.recycler_view_fragment_empty_image, "field 'emptyImageView'", ImageView.class);
	target.emptyAction = Utils.findRequiredViewAsType(source, R.id.recycler_view_fragment_empty_action, "field 'emptyAction'", Button.class);
}

@Override
public void unbind()
{
	LoaderEmptyStateRecyclerViewFragment target = this.target;
	// Calling unbind twice throws, since the target reference is cleared on the first call.
	if (target == null) throw new IllegalStateException("Bindings already cleared.");
	this.target = null;

	target.emptyTextView = null;
	target.emptyView = null;
	target.emptyImageView = null;
	target.emptyAction = null;

	super.unbind();
}
}
