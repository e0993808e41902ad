/*
 * Binds the fragment's four layout views to its public fields by id and clears them again on
 * unbind. The toolbar is looked up as optional, so it may be left null. The other three are
 * required lookups. A second unbind throws because the target reference is dropped on the first
 * one.
 */
package com.mitefen.android.recipe.view;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.base.LoaderRecyclerViewDialogFragment_ViewBinding;
import com.mitefen.android.widgets.ClearableEditText;

public class RecipeReviewDetailRecyclerViewDialogFragment_ViewBinding extends LoaderRecyclerViewDialogFragment_ViewBinding
{
	public RecipeReviewDetailRecyclerViewDialogFragment target;

	public RecipeReviewDetailRecyclerViewDialogFragment_ViewBinding( RecipeReviewDetailRecyclerViewDialogFragment target, View source )
	{
		super( target, source );

		this.target = target;

		target.toolbar = Utils.findOptionalViewAsType( source, R.id.toolbar, "field 'toolbar'", Toolbar.class );
		// Required lookups check that the view exists, and the typed ones also check its class.
		target.replyText = Utils.findRequiredViewAsType( source, R.id.reply_text, "field 'replyText'", ClearableEditText.class );
		target.backgroundImage = Utils.findRequiredViewAsType( source, R.id.background_image, "field 'backgroundImage'", ImageView.class );
		target.backgroundImageScrim = Utils.findRequiredView( source, R.id.background_image_scrim, "field 'backgroundImageScrim'" );
	}
	
	@Override
	public void unbind()
	{
		RecipeReviewDetailRecyclerViewDialogFragment target = this.target;
		if ( target == null )
		{
			throw new IllegalStateException( "Bindings already cleared." );
		}
		// Dropping the target here makes any later unbind hit the exception above.
		this.target = null;

		target.toolbar = null;
		target.replyText = null;
		target.backgroundImage = null;
		target.backgroundImageScrim = null;

		super.unbind();
	}
}
