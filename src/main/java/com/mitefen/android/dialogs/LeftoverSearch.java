/*
 * Dialog that lets the user type up to three leftover ingredients and start a recipe search for
 * them. Each field has a clear icon on its right, handled by clearEditText through touch
 * listeners. Users for whom Utils.isPro is false also see a small sponsor ad. Pressing search
 * joins the usable entries with commas, passes them to the SearchResults host activity and
 * dismisses the dialog; if there are none, it shows a toast.
 */
package com.mitefen.android.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.utilities.DFPHelper;
import com.mitefen.android.utilities.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class LeftoverSearch extends DialogFragment{
	

	/**
	 * Only created for users who are not pro; otherwise it stays null.
	 */
	private PublisherAdView DFPAdView;
	private LinearLayout DFPSponsorAdHolder;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.dialog_leftovers, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);
        
        TextView title = (TextView) myView.findViewById(R.id.textTitle);
		title.setText(getString(R.string.search_leftovers_title));

        //INITIALIZE DFP
    	DFPSponsorAdHolder = (LinearLayout) myView.findViewById(R.id.dfp_sponsor_adholder);
    	// The ad is built, sized to a fixed 120x60 and loaded only when the user is not pro.
    	if(!Utils.isPro(getActivity())){		
			//Creating DFP
			DFPAdView = new PublisherAdView(getActivity());
			DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(getActivity(), getActivity(),"/leftovers_logo"));
			DFPAdView.setAdSizes(new AdSize(120, 60));
			//AdView is only added to layout on first time
			if( DFPSponsorAdHolder.getChildCount() <1 ) DFPSponsorAdHolder.addView(DFPAdView);
			//Loading DFP
	    	PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build(); 
	    	DFPAdView.loadAd(adRequest);
		}
        Button search = (Button)myView.findViewById(R.id.search_ingredients_button);
    	final EditText first_ingredient = (EditText) myView.findViewById(R.id.first_ingredient);
		final EditText second_ingredient = (EditText) myView.findViewById(R.id.second_ingredient);
		final EditText third_ingredient = (EditText) myView.findViewById(R.id.third_ingredient);
		
		// One drawable instance is shared by all three fields. setCompoundDrawables draws it with
		// the bounds it already has, which is why the bounds are set here.
		final Drawable x = getResources().getDrawable(R.drawable.clear_image);
		x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
		
		first_ingredient.setCompoundDrawables(null, null, x, null);
		second_ingredient.setCompoundDrawables(null, null, x, null);
		third_ingredient.setCompoundDrawables(null, null, x, null);

		// All three fields start empty each time the view is created.
		String firstIngredient = "", secondIngredient = "", thirdIngredient = "";
		first_ingredient.setText(firstIngredient);
		second_ingredient.setText(secondIngredient);
		third_ingredient.setText(thirdIngredient);
		
		first_ingredient.setOnTouchListener(new OnTouchListener() 
		{	 
		    @Override
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		        return clearEditText(first_ingredient, x, event);
		    }
		});
		
		second_ingredient.setOnTouchListener(new OnTouchListener() 
		{	 
		    @Override
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		        return clearEditText(second_ingredient, x, event);
		    }
		});
		
		third_ingredient.setOnTouchListener(new OnTouchListener() 
		{	 
		    @Override
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		    	return clearEditText(third_ingredient, x, event);    	
		    }
		});
		
		// The host activity must be SearchResults, since the click handler casts to it.
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String ingredients="";
				// An entry counts only if it is longer than one character. A comma goes in only
				// when something is already in the string and the next entry counts. For example,
				// "eggs", "", "ham" gives "eggs,ham", and "a", "rice", "" gives "rice".
				ingredients += first_ingredient.getText().toString().length()>1?first_ingredient.getText().toString():"";
				ingredients += ingredients.length()>0&&second_ingredient.getText().toString().length()>1?",":"";
				ingredients += second_ingredient.getText().toString().length()>1?second_ingredient.getText().toString():"";
				ingredients += ingredients.length()>0&&third_ingredient.getText().toString().length()>1?",":"";
				ingredients += third_ingredient.getText().toString().length()>1?third_ingredient.getText().toString():"";
				// Reached when every field is empty or holds a single character.
				if (ingredients.length()<1)
				{
					Toast.makeText(getActivity(), R.string.alert_msg_error_need_keyword, Toast.LENGTH_LONG).show();
				}
				else
				{
					((SearchResults)getActivity()).startLeftoverSearchFromFragment(LeftoverSearch.this, ingredients);
					LeftoverSearch.this.dismiss();
				}
			}
		});

        
        return myView;
    }
    

    /**
     * Clears the field when the clear drawable on its right side is pressed.
     */
    private boolean clearEditText(EditText edittext, Drawable x, MotionEvent event)
    {
    		boolean returnVal = false;

        	// Index 2 of getCompoundDrawables is the right-hand drawable (left, top, right, bottom
        	// order).
        	if (edittext.getCompoundDrawables()[2] != null) 
        	{	 
	            if (event.getAction() == MotionEvent.ACTION_DOWN) 
	            {
	            	// Touch x is measured from the field's left edge, so the hit zone is the strip
	            	// at the right that is as wide as the icon plus the right padding. For a width
	            	// of 400, padding of 10 and icon of 40, a press at x greater than 350 clears
	            	// the field.
	            	if (event.getX() > edittext.getMeasuredWidth()
	                        - edittext.getPaddingRight() - x.getIntrinsicWidth()) 
	            	{ 
	            		edittext.setText("");
	            		// Returning true consumes the press. Any other touch returns false so the
	            		// field handles it normally.
	            		returnVal = true;
	            	}  
	            }
        	}
    	
    	return returnVal;
    }
  
}
