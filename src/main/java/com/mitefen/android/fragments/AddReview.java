/*
 * Shows a dialog where the user picks a star rating, types a comment and ticks whether they would
 * make the dish again, then posts this on a background AsyncTask through
 * API.PostAddReviewToRecipe. The rating listener keeps starRating and the matching subtext in
 * step. The add button starts an AddReviewThread unless one is still running. On a good reply the
 * task shows a toast, calls the close listener and dismisses the dialog; on failure it shows an
 * error toast and the dialog stays open. onPause cancels any post in flight.
 */
package com.mitefen.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.API;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.utilities.Consts;
import com.mitefen.android.utilities.ReminderManager;

public class AddReview extends DialogFragment{

	private EditText comment;
	private Button add;
	private CheckBox makeAgain;
	/**
	 * Read from the host activity's currentRecipeId in onCreateView and sent with the post.
	 */
	private int recipeId;
	private OnDialogCloseListener listener;
	/**
	 * The current post task, or null before the first tap; it is checked to block double posts and
	 * cancelled in onPause.
	 */
	private AddReviewThread addReview;
	/**
	 * Star value sent with the post, kept at 1 or above by the rating listener; it also indexes
	 * reviewTexts as starRating-1.
	 */
	private int starRating;
	private String[] reviewTexts;
	private TextView subtext;

	public static AddReview newInstance(int recipeId, OnDialogCloseListener listener){
		AddReview f = new AddReview();
		f.listener = listener;
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View myView = inflater.inflate(R.layout.dialog_add_review, container, false);
		
		add = (Button)myView.findViewById(R.id.add_item);
		comment = (EditText)myView.findViewById(R.id.review_comment);
		makeAgain = (CheckBox) myView.findViewById(R.id.makeAgin);
		RatingBar ratingbar = (RatingBar)myView.findViewById(R.id.ratingbar);
		subtext = (TextView) myView.findViewById(R.id.review_subtext);
		
		if(Consts.isNook()){
			LinearLayout rootLayout = (LinearLayout)myView.findViewById(R.id.layout_root);
			rootLayout.setPadding(8, 8, 8, 8);
			comment.setPadding(8, 8, 8, 8);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		}
        
        // The dialog starts at 3 stars, so the subtext is reviewTexts[2]; the array needs one
        // entry per star.
        this.reviewTexts = getResources().getStringArray(R.array.review_subtext);
        this.starRating = 3;
        
        ratingbar.setRating(3);
        subtext.setText(this.reviewTexts[this.starRating-1]);
        
		add.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap while an earlier post is still running is ignored, so the review is
				// sent only once.
				if(addReview != null && addReview.getStatus() != AsyncTask.Status.FINISHED){
					return;
				}
				// Reached only when the old task has finished; an AsyncTask can execute once, so
				// each post gets a fresh task.
				if(addReview != null){
					addReview.cancel(true);
					addReview = null;
				}
				addReview = new AddReviewThread();
				addReview.execute();
			}
		});
		
		ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// A rating under 1, such as 0, or 0.5 truncated to 0, is pushed back to 1 and
				// starRating keeps its old value, so the index starRating-1 never drops below 0.
				if((int)rating < 1){
					ratingBar.setRating(1);
					return;
				}
				// The cast drops fractions: 3.5 stars gives starRating 3 and the subtext
				// reviewTexts[2].
				starRating = (int)rating;
				subtext.setText(reviewTexts[starRating-1]);
				
			}
		});
		
		getDialog().setTitle(getText(R.string.add_review_title).toString());
		// The host must be a SearchResults activity or this cast throws.
		recipeId = ((SearchResults) getActivity()).currentRecipeId;
		
		return myView;
	}
	
	private void setProgressDialog(String dialog_text) {
	}
	
	private void stopProgress() {
	}
	
	public class AddReviewThread extends AsyncTask<String, Void, Boolean> {
		
		/**
		 * Raw server reply, kept so onPostExecute can check its content.
		 */
		String response;

		@Override
		protected void onPreExecute() {
			setProgressDialog(getString(R.string.adding_reivew));
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(final String... args) {
			String note = comment.getText().toString();
			String again;
			if(makeAgain.isChecked()){
				again = getString(R.string.review_make_again_yes);
			}else{
				again = getString(R.string.review_make_again_no);
			}
			try{
				response = API.PostAddReviewToRecipe(recipeId, starRating, again, note, getActivity().getApplicationContext());
			}catch (Exception e) {
				return false;
			}
			if(response == null){
				return false;
			}
			if(starRating >= 4){
				ReminderManager.hasHadPositiveExperience = true;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			stopProgress();
			Context context = getActivity().getBaseContext();
			if(result && response.contains("Date")){
				Toast.makeText(context, R.string.successful_adding_review, Toast.LENGTH_SHORT).show();
				if(listener != null){
					listener.dialogClosed(null);
				}
				dismiss();
			}else{
				Toast.makeText(context, R.string.error_adding_review, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(addReview != null){
			addReview.cancel(true);
		}
		
	}
	
}
