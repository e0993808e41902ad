/*
 * Shows a review with its replies in a dialog, adding a clickable header line that names the
 * poster and the recipe above the replies. onAttach requires the host activity to be the
 * quick-reply listener, and onCreateView inflates the header. getAdapter puts the header at index
 * 0, and setHeaderText builds the spanned text. Because the text needs the recipe, the review and
 * the header view together, the change hooks retry it when the recipe or review is first set.
 * Tapping the title calls onRecipeClicked; tapping the name hides the keyboard and reports the
 * poster.
 */
package com.mitefen.android.recipe.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.RecipeReview;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;
import com.mitefen.android.util.ui.Utils;

public class RecipeReviewQuickReplyRecyclerViewDialogFragment extends RecipeReviewDetailRecyclerViewDialogFragment {

	public RecipeReviewQuickReplyListener quickReplyListener;
	public TextView replyHeaderView;

	/**
	 * Stores the review under "Review" and the recipe under "Recipe" in the arguments bundle.
	 */
	public static RecipeReviewQuickReplyRecyclerViewDialogFragment newInstance(RecipeReview parent, RecipeSnapshot recipe) {
		RecipeReviewQuickReplyRecyclerViewDialogFragment f = new RecipeReviewQuickReplyRecyclerViewDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable("Review", parent);
		args.putParcelable("Recipe", recipe);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement RecipeReviewQuickReplyListener; if it doesn't, the cast
		// error is rethrown with the activity's name, so the mismatch shows at attach time.
		try {
			quickReplyListener = (RecipeReviewQuickReplyListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement RecipeReviewQuickReplyListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// replyHeaderView is assigned before super.onCreateView runs, so if getAdapter is reached
		// from there it inserts a non-null header.
		replyHeaderView = (TextView) inflater.inflate(R.layout.review_quick_reply_header, container, false);

		// LinkMovementMethod sends taps to the ClickableSpans set in setHeaderText; the
		// transparent highlight keeps a colored box from appearing over a tapped link.
		replyHeaderView.setMovementMethod(LinkMovementMethod.getInstance());
		replyHeaderView.setHighlightColor(Color.TRANSPARENT);

		setHeaderText();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public ReplyAdapter getAdapter() {
		ReplyAdapter adapter = super.getAdapter();
		// Index 0 places the header before every reply row.
		adapter.addHeaderView(0, replyHeaderView);
		return adapter;
	}

	public final void setHeaderText() {
		// Returns without change until all three exist; onRecipeChanged and onReviewChanged call
		// it again when a missing recipe or review arrives.
		if (recipe == null || recipeReview == null || replyHeaderView == null)
			return;

		String anonymousName = null;
		if (recipeReview.poster != null)
			anonymousName = recipeReview.poster.getUserName();

		// A poster without a user name gives an empty string, which still fills the format but
		// gets no clickable span below.
		if (anonymousName == null)
			anonymousName = "";

		String headerText = getString(R.string.review_detail_header_text, anonymousName, recipe.getTitle());
		SpannableString ss = new SpannableString(headerText);

		setSpanClickable(ss, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (quickReplyListener != null)
					quickReplyListener.onRecipeClicked(recipe);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setFakeBoldText(true);
				ds.setUnderlineText(false);
				ds.setColor(ContextCompat.getColor(getContext(), R.color.upsell_blue));
			}
		}, headerText, recipe.getTitle());


		if (!TextUtils.isEmpty(anonymousName)) {
			setSpanClickable(ss, new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Utils.hideKeyboard(replyHeaderView);
					if (listener != null)
						listener.onPosterClicked(recipeReview.poster);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setFakeBoldText(true);
					ds.setUnderlineText(false);
					ds.setColor(ContextCompat.getColor(getContext(), R.color.upsell_blue));
				}
			}, headerText, anonymousName);
		}

		replyHeaderView.setText(ss);
	}

	@Override
	public void onRecipeChanged(RecipeSnapshot recipe) {
		// The header is rebuilt only when the recipe goes from unset to set; later recipe changes
		// keep the text built the first time.
		boolean recipeSetBefore = this.recipe != null;
		super.onRecipeChanged(recipe);
		if (!recipeSetBefore)
			setHeaderText();
	}

	@Override
	public void onReviewChanged(RecipeReview review) {
		boolean recipeReviewSetBefore = recipeReview != null;
		super.onReviewChanged(review);
		if (!recipeReviewSetBefore)
			setHeaderText();
	}

	/**
	 * Marks only the first occurrence of replaceWith. For example, in "by Sam on Soup" with
	 * "Soup", indexOf gives 10 and the span covers 10 to 14. If the text is not found, no span is
	 * set.
	 */
	public final void setSpanClickable(SpannableString ss, ClickableSpan span, String replaceUsing, String replaceWith){
		int start = replaceUsing.indexOf(replaceWith);
		if (start < 0)
			return;
		ss.setSpan(span, start, start+replaceWith.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public interface RecipeReviewQuickReplyListener extends RecipeReviewDetailRecyclerViewDialogFragment.RecipeReviewDetailDialogListener {
		void onRecipeClicked(RecipeSnapshot recipe);
	}
}
