/*
 * Collects a title, description and comma-joined category list for the SavedMenu passed in the
 * intent, validates them, and saves the menu through API on a background task. It broadcasts a
 * planner update only when the save succeeds. Categories are picked in a MenuCategoryDialog opened
 * from the spinner. Each pick is appended to the categories field and copied into the category
 * text box, which is what submit reads. The optional date extra is parsed into requestedDateCal,
 * and a parse failure leaves that calendar at the current time.
 */
package com.mitefen.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.api.API;
import com.mitefen.android.api.models.MenuCategoryChild;
import com.mitefen.android.api.models.MenuPlannerNote;
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.fragments.MenuPlannerFragmentBiweekly;
import com.mitefen.android.widgets.MenuCategoryDialog;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Lets the user give a planner menu a title, description and categories and saves it
 */
public class PlannerSaveMenuActivity extends Activity {
	private MenuPlannerNote note = null;
	private SavedMenu menu = null;
	/**
	 * Grows by one lowercased, trimmed name plus ", " per pick, e.g. picking " Dinner" then
	 * "Vegan" gives "dinner, vegan, ".
	 */
	private String categories = "";
	Spinner spinner;
	EditText categories_text;
	EditText description_text;
	EditText title_text;
	TextView date;
	/**
	 * Caps the description field through an InputFilter, so typed or pasted text past 200
	 * characters is dropped; with the submit check of at least 10, a valid description is 10 to
	 * 200 characters long.
	 */
	private static final int MAX_DESCRIPTION_LENGTH = 200;
	
	/**
	 * The requested date
	 */
	public static final String EXTRA_REQUESTED_DATE = "requestedDate";
	
	/**
	 * The requested Menu
	 */
	public static final String EXTRA_MENU = "requestedMenu";
	/**
	 * Starts at the current time and is replaced only when the date extra parses without throwing.
	 */
	Calendar requestedDateCal = Calendar.getInstance();
	
	private AsyncTask<String, String, Boolean> menuTask;
	DateFormat df;
	
    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_planner_menu);
        Intent intent = getIntent();
		if (intent.hasExtra(EXTRA_REQUESTED_DATE))
		{
			try {
				// Any exception from parsing is swallowed, so a malformed date string keeps the
				// current-time default.
				requestedDateCal = MenuPlannerFragmentBiweekly.dateStringAsCalendar(intent.getExtras().getString(EXTRA_REQUESTED_DATE));
			} catch (Exception e) {
				
			}
		}
        if (intent.hasExtra(EXTRA_MENU))
		{
			try {
				// The extra is fetched as a plain Object and cast; a cast failure is swallowed and
				// menu keeps its earlier value.
				this.menu = (SavedMenu)intent.getExtras().get(EXTRA_MENU);
			} catch (Exception e) {
				
			}
		}
        categories_text = (EditText)findViewById(R.id.menu_allCategoriesText);
        description_text = (EditText)findViewById(R.id.menu_description);
        title_text = (EditText)findViewById(R.id.menu_title);
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(MAX_DESCRIPTION_LENGTH);
        description_text.setFilters(new InputFilter[]{maxLengthFilter});
        
        final Button buttonSubmit = (Button) findViewById(R.id.button_done);
        buttonSubmit.setOnClickListener(new Button.OnClickListener() {
          @Override
          public void onClick(final View v) {
            // Checks run in the order title, description, categories, and only the first failing
            // check shows a toast; e.g. an empty title with a 5-character description reports only
            // the title.
            if(title_text != null && !title_text.getText().toString().equals("")) {      
	        	  if(description_text != null && description_text.length()>=10) {
	        		  if(categories_text != null && categories_text.length()>=1) 
	        		  {
	        			  menu.Title = title_text.getText().toString();
	        			  menu.Description = description_text.getText().toString();
	        			  // Reads the text box rather than the categories field, so text the user
	        			  // typed into the box by hand is saved as well.
	        			  String categories = categories_text.getText().toString();
	        			  // drop the trailing ", " separator
	        			  if (categories.endsWith(", ")) {
	        				  categories = categories.substring(0,categories.length() - 2);
	        			  }
	        			  menu.AllCategoriesText = categories;
	        	          // The save runs in the background while the activity finishes at once;
	        	          // the update broadcast goes out only when the save succeeds.
	        	          menuTask = new SaveMenuTask();
	        	          menuTask.execute();
	        	          finish();
	        		  }
	        		  else
	        		  {
	        			  Toast.makeText(PlannerSaveMenuActivity.this, "Please select a category", Toast.LENGTH_LONG).show();
	        		  }
	        	  }
	        	  else
	        	  {
	        		  Toast.makeText(PlannerSaveMenuActivity.this, getString(R.string.menu_description_length_error),Toast.LENGTH_LONG).show();
	        	  }
           }
            else
			{
				Toast.makeText(PlannerSaveMenuActivity.this, "Please select a title", Toast.LENGTH_LONG).show();
			}
          }      
        });
        final Button buttonCancel = (Button) findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new Button.OnClickListener() {
          @Override
          public void onClick(final View v) {
	          	  finish();
          }      
        });
        
        spinner = (Spinner) findViewById(R.id.category_spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getBaseContext(),
                R.array.categories_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        // The touch listener stands in for the spinner's own dropdown: returning true consumes
        // every touch, so the adapter's list is never opened and the category dialog appears
        // instead.
        spinner.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacting only to ACTION_UP opens one dialog per tap instead of one for each down
				// and up event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showCategoryDialog(PlannerSaveMenuActivity.this);
				}
				return true;
			}
		});
        
        mPreferences = getSharedPreferences(PreferencesManager.PREF_FILE_NAME, MODE_PRIVATE);
    }
    
    private SharedPreferences mPreferences;
    
    /**
     * Sends the planner-update action as a broadcast; SaveMenuTask calls it only after a
     * successful save.
     */
    private void sendUpdateIntent()
    { 
		Intent menuPlannerUpdate = new Intent("com.mitefen.android.intent.MENU_PLANNER_UPDATE");
		sendBroadcast(menuPlannerUpdate);	
    }
    
    private void showCategoryDialog(Activity activity)
	{
      	// The dialog is shown first and its child-click listener is replaced afterwards; each
      	// child click appends one category and dismisses the dialog, so every opening adds at most
      	// one category.
      	final MenuCategoryDialog newDialog = new MenuCategoryDialog(activity, true);
  		newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  		newDialog.show();
  		newDialog.changeOnChildClickListener(new ExpandableListView.OnChildClickListener()    		
  		{
  			@Override
  			public boolean onChildClick(ExpandableListView parent, View v, int grpPosition, int chldPosition, long id) {
  				MenuCategoryChild menuChild = newDialog.getChildItem(grpPosition, chldPosition);
  			      	String value = menuChild.getName();
  			    	value = value.trim().toLowerCase();
  			    	categories += value + ", ";
  					categories_text.setText(categories);
  			        newDialog.dismiss();
  			        return true;
  			}
  				
  		});
	}
    
	/**
	 * doInBackground returns true only when the server reply contains "Menu Saved"; a null reply
	 * or any other text gives false. onPostExecute runs on the UI thread after the activity has
	 * already finished, so its toasts use the application context.
	 */
	private class SaveMenuTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			String returnVal = API.saveMenu(getApplicationContext(), menu);
			if (returnVal == null) {
				return false;
			}
			if (returnVal.contains("Menu Saved")) {
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {

				Toast.makeText(getApplicationContext(), "Menu has been successfully saved!", Toast.LENGTH_LONG).show();
				sendUpdateIntent();
			} else {
				getString(R.string.error_retrieving_recipe);

				Toast.makeText(getApplicationContext(), "An error occurred while saving menu.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
