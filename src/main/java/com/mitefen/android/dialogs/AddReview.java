/*
 * Shows a dialog for rating a recipe from one to five stars, with a comment and a make-again
 * checkbox, and posts the review off the UI thread. The star count drives a hint line picked from
 * a string array, and a one-star rating must be confirmed in a separate alert before anything is
 * sent. While the post runs, a cancelable progress dialog is shown, and cancelling it cancels the
 * task. Success needs a non-null reply that contains "Date", and it closes the dialog and notifies
 * the listener. A review of four or more stars also sets a static flag on ReminderManager.
 */
package com.mitefen.android.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.R;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.ReminderManager;

public class AddReview extends DialogFragment {
    
    public static AddReview newInstance(RecipeExtended recipe, OnDialogCloseListener listener) {
        AddReview f = new AddReview();
        f.listener = listener;
        Bundle args = new Bundle();
        args.putInt("recipeId", recipe.RecipeID);
        f.setArguments(args);
        return f;
    }

    private OnDialogCloseListener listener;

	private AddReviewThread addReview;

    private Button add;
    private EditText comment;
    private CheckBox makeAgain;
    private int recipeId;
    private ProgressDialog progressDialog;
    private TextView subtext;
    private String[] reviewTexts;
    private int starRating;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.dialog_add_review, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);
        TextView title = (TextView) myView.findViewById(R.id.textTitle);
    	title.setText(getString(R.string.add_review_title));

        add = (Button) myView.findViewById(R.id.add_item);
        comment = (EditText) myView.findViewById(R.id.review_comment);
        makeAgain = (CheckBox) myView.findViewById(R.id.makeAgin);
        final RatingBar ratingbar = (RatingBar) myView.findViewById(R.id.ratingbar);
        subtext = (TextView) myView.findViewById(R.id.review_subtext);
        reviewTexts = getResources().getStringArray(R.array.review_subtext);
        
        //initialize to 3 stars
        starRating = 3;
        ratingbar.setRating(starRating);
        // The hint array is indexed by stars minus one, so it needs one entry per star; three
        // stars pick index 2.
        subtext.setText(reviewTexts[starRating-1]);
        
        add.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// Only exactly one star asks for confirmation; the alert's positive button starts
            	// the post and its negative button just closes the alert.
            	if(starRating == 1){
            		
            		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                    		addReview = new AddReviewThread();
                			addReview.execute();
                        }
                	};
                	
                	DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
                			dialog.cancel();
                		}
                	};
            		
                	Resources res = getActivity().getResources();
                    Dialogs.showDialog(getActivity(), 
                    			res.getString(R.string.submit_review),
                                res.getString(R.string.submit_review_1star_msg),
                                res.getString(R.string.alert_negative_ok),
                                positiveListener,
                                res.getString(R.string.alert_negative_cancel),
                                negativeListener);
            	}else{
            		// Each tap starts a new task and the field then points to the newest one,
            		// which is the one onPause and the progress dialog cancel.
            		addReview = new AddReviewThread();
        			addReview.execute();
            	}
            }
        });
        
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
    		@Override
    		public void onRatingChanged(RatingBar ratingBar, float rating,
    				boolean fromUser) {
    			// A rating below one, such as 0 or 0.5, is pushed back to one, and the return
    			// keeps index -1 from being looked up in the hint array.
    			if(rating < 1){
    				ratingBar.setRating(1);
    				return;
    			}
    			// The cast truncates, so 3.5 stars becomes 3.
    			starRating = (int)rating;
    			subtext.setText(reviewTexts[starRating-1]);
    		}
    	});
        
        
        recipeId = getArguments().getInt("recipeId");

		return myView;
    }    

    private void setProgressDialog(String dialog_text) {
    	// A new progress dialog is created per task; cancelling it by back or outside touch
    	// cancels the current task, and any exception from that call is ignored.
    	progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try{
                	addReview.cancel(true);
                }catch(Exception e){}
            	if(progressDialog.isShowing())
                	progressDialog.dismiss();
            }
        });      
		progressDialog.setMessage(dialog_text);
		progressDialog.show();
	}

    private void stopProgress() {
    	// progressDialog is null until a task has started, and the caught NullPointerException
    	// covers that case.
    	try {
			if(progressDialog.isShowing())
				progressDialog.dismiss();
		} catch(NullPointerException e){}
	}

    
    @Override
	public void onPause(){
		super.onPause();
		if (addReview != null){
			addReview.cancel(true);
			// Hiding the progress here keeps it from staying on screen, since a cancelled task
			// never reaches onPostExecute to call stopProgress.
			stopProgress();
		}
	}
	
    public class AddReviewThread extends AsyncTask<String, Void,Boolean>{
		String response;

		@Override
		protected void onPreExecute(){
			setProgressDialog(getString(R.string.adding_review));
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			String message = comment.getText().toString();
			String makeAgin;
			
			// The make-again choice is sent as one of two localized string resources, not as a
			// boolean.
			if(makeAgain.isChecked()){
				makeAgin = getString(R.string.review_make_again_yes);
			} else {
				makeAgin = getString(R.string.review_make_again_no);
			}
			
			try {
				
				response = API.PostAddReviewToRecipe(recipeId, starRating, makeAgin, message, getActivity().getApplicationContext());				
				
			} catch (Exception e) {
				return false;
			} 

			if(response == null){
				return false;
			}else{
				// The flag is set only for four or five stars and only after a non-null reply.
				if(starRating >= 4){
					ReminderManager.hasHadPositiveExperience = true;
				}
				return true;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			stopProgress();
			Context context = getActivity().getBaseContext();
			// A true result alone is not enough: the reply text must also contain "Date", and
			// otherwise the error toast shows and the dialog stays open.
			if (result && response.contains("Date")  ){
				Toast.makeText(context, R.string.successful_adding_review, Toast.LENGTH_SHORT).show();
				if (listener != null)
					listener.dialogClosed(null);
				dismiss();
			} else {
				Toast.makeText(context, R.string.error_adding_review, Toast.LENGTH_SHORT).show();				
			}
			super.onPostExecute(result);
		}
    }
}
