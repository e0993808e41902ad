/*
 * Binds Review objects to rows inflated from R.layout.review. Each row shows a star rating, the
 * comment, a line with the user name and the creation date, and the poster's image loaded through
 * the application's image loader. Rows are recycled through a ReviewViewHolder kept as the view
 * tag. The list given to the constructor is also kept in reviews, so add and size work on the same
 * list that getView reads through getItem.
 */
package com.mitefen.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.R;
import com.mitefen.android.api.models.Review;
import com.mitefen.android.utilities.HumanReadableString;
import com.mitefen.android.widgets.StarRatingView;

import java.util.List;

public class ReviewsListAdapter extends ArrayAdapter<Review> {
	private Activity activity;
	private Context context;

	private List<Review> reviews;

	/**
	 * The same list object goes to ArrayAdapter and into reviews, so both see the same items.
	 */
	public ReviewsListAdapter(Activity activity, Context c,	List<Review> result) {
		super(c, R.layout.review, result);
		this.activity	= activity;
		context 		= c;
		reviews 		= result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Review review = getItem(position);

		ReviewViewHolder holder;
		// Only a new row is inflated and has its child views looked up. A recycled row takes its
		// holder from the tag, which skips repeated findViewById calls.
		if (convertView == null) {
			convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.review, parent, false);
			holder = new ReviewViewHolder();

			holder.comment 	 = (TextView) convertView.findViewById(R.id.description);
			holder.name 	 = (TextView) convertView.findViewById(R.id.title);
			holder.stars 	 = (StarRatingView) convertView.findViewById(R.id.reviews_star_rating);
			holder.userImage = (NetworkImageView) convertView.findViewById(R.id.image);

			convertView.setTag(holder);
		} else {
			holder = (ReviewViewHolder) convertView.getTag();
		}

		holder.stars.setRating(review.StarRating);

		// A null comment or one that is only whitespace is shown as empty text, so a recycled row
		// never keeps the previous review's comment.
		if ( (review.Comment != null) && ( review.Comment.trim().length() > 0)) {
			holder.comment.setText(review.Comment);
		} else {
			holder.comment.setText("");
		}

		String userName = "";
		if (review.Poster.UserName != null) {
			userName = review.Poster.UserName;
		}

		// For example, user "ann" gives "ann", two spaces, then the readable date. A null user
		// name leaves just the two spaces and the date.
		SpannableString str = new SpannableString(userName + "  "
										+ HumanReadableString.ToHumanReadableString(review.CreationDate));

		holder.name.setText(str);

		// The cast needs the hosting activity's Application to be a MiteFenApplication.
		MiteFenApplication app = (MiteFenApplication)activity.getApplication();
		holder.userImage.setImageUrl(review.Poster.ImageURL48, app.getImageLoader());

		return convertView;
	}

	@Override
	public void add(Review review) {
		reviews.add(review);
	}

	public int size() {
		return reviews.size();
	}

	static class ReviewViewHolder {

		TextView 		  	name;
		TextView  		 	comment;
		StarRatingView 		stars;
		NetworkImageView  	userImage;
	}

}
