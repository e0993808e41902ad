/*
 * ButterKnife view binding for EmptyStateRecyclerViewFragment. The constructor first runs the
 * superclass binding and then looks up the four empty-state views in the inflated layout. unbind
 * clears them before handing off to the superclass.
 */
package com.mitefen.android.base;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.mitefen.android.R;

public class EmptyStateRecyclerViewFragment_ViewBinding extends RecyclerViewFragment_ViewBinding
{
public EmptyStateRecyclerViewFragment target;

@UiThread
public EmptyStateRecyclerViewFragment_ViewBinding(EmptyStateRecyclerViewFragment target, View source)
{
	super(target, source);

	this.target = target;

	// findRequiredView throws if the id is missing from the layout, using the quoted field
	// description in its message.
	target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.recycler_view_fragment_empty_text, "field 'emptyTextView'", TextView.class);
	target.emptyView = Utils.findRequiredView(source, R.id.recycler_view_fragment_empty_view, "field 'emptyView'");
	target.emptyImageView = Utils.findRequiredViewAsType(source, R.id.recycler_view_fragment_empty_image, "field 'emptyImageView'", ImageView.class);
	target.emptyAction = Utils.findRequiredViewAsType(source, R.id.recycler_view_fragment_empty_action, "field 'emptyAction'", Button.class);
}

@Override
public void unbind()
{
	EmptyStateRecyclerViewFragment target = this.target;
	// A second unbind fails here because the target was already cleared by the first one.
	if (target == null) throw new IllegalStateException("Bindings already cleared.");
	this.target = null;

	target.emptyTextView = null;
	target.emptyView = null;
	target.emptyImageView = null;
	target.emptyAction = null;

	super.unbind();
}
}
