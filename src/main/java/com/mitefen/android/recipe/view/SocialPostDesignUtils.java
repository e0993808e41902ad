/*
 * Fills a post's avatar, poster name and comment text for both review and reply rows.
 */
package com.mitefen.android.recipe.view;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.SocialPost;
import com.mitefen.android.util.DateUtils;
import com.mitefen.android.util.ui.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

class SocialPostDesignUtils {

	public static void setCommentViews(final SocialPost post, final CircleImageView commentAvatar, TextView commentReplierName, TextView comment, final RecipeReviewAdapter.OnPosterClickedListener listener) {
		// With a poster, the avatar and name are shown and both report taps to the listener.
		// Without one, the name is removed with GONE, while the avatar stays INVISIBLE and keeps
		// its space in the row.
		if (post.poster != null) {
			Utils.load(commentAvatar, post.poster.getPhoto(), null);
			commentAvatar.setVisibility(View.VISIBLE);
			commentReplierName.setVisibility(View.VISIBLE);

			String name = post.poster.toString();
			// An empty poster string falls back to the generic username resource.
			commentReplierName.setText(TextUtils.isEmpty(name) ?
					commentAvatar.getContext().getString(R.string.generic_username) : name);

			commentReplierName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onPosterClicked(post.poster);
				}
			});

			commentAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onPosterClicked(post.poster);
				}
			});
		} else {
			commentReplierName.setVisibility(View.GONE);
			commentAvatar.setVisibility(View.INVISIBLE);
			commentAvatar.setOnClickListener(null);
		}


		// The trimmed comment is written back into the post, and the elapsed date is added two
		// spaces after it and drawn at 75% size. For " Tasty " with a date, "Tasty" fills 0 to 5
		// and the span covers 5 to the end. With no lastModified, the span is empty.
		post.comment = post.comment.trim();
		String commentText = post.comment + (post.lastModified != null ?
				"  " + DateUtils.getPrettyElapsedDate(post.lastModified) : "");
		SpannableString ss = new SpannableString(commentText);
		ss.setSpan(RELATIVE_SIZE_SPAN, post.comment.length(), commentText.length(), 0);

		Utils.setTextAndVisibility(comment, ss, View.GONE);
	}

	/**
	 * The same RelativeSizeSpan instance is set on every comment string built here.
	 */
	public static final RelativeSizeSpan RELATIVE_SIZE_SPAN = new RelativeSizeSpan(.75f);
}
