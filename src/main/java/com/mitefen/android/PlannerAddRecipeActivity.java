/*
 * Adds a recipe to the menu planner, or edits an existing planner entry for it, in a dialog-styled
 * activity. The intent carries the recipe and, when editing, the MenuPlannerRecipe entry, whose
 * date and servings replace the defaults of today and one serving. The user shifts the date by
 * days, adjusts servings and picks a meal by spinner or, on API 11 and below, from a small dialog.
 * Done saves the recipe details and the entry through the application object, Remove marks the
 * entry deleted and removes it, and each then broadcasts a planner update. View recipe instead
 * opens the recipe by a mitefen URI.
 */
package com.mitefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.api.models.MenuPlannerDate;
import com.mitefen.android.api.models.MenuPlannerItem;
import com.mitefen.android.api.models.MenuPlannerRecipe;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.fragments.MenuPlannerFragmentBiweekly;
import com.mitefen.android.utilities.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PlannerAddRecipeActivity extends Activity {

    int recipeId;
    int meal;
    MenuPlannerRecipe planRecipe;
    /**
     * Starts at 1 and is replaced by the entry's servings when editing; the buttons change it by
     * one and never take a positive value below 1.
     */
    int servings = 1;
    Recipe recipeInfo;
    /**
     * Set to now only when the recipe extra is read successfully; an entry in the intent then
     * overrides it with the entry's date.
     */
    Calendar requestedCal;
    TextView date, servingsView;
    private SimpleDateFormat df;
    Spinner spinnerMeal;
    private Dialog mealDialog;

    public static final String EXTRA_RECIPE = "plan";
    public static final String EXTRA_MENU_RECIPE = "planRecipe";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_planner_recipe);

        final Intent intent = getIntent();

        // Missing or wrong extras are logged and skipped, so each block may leave its fields
        // unset.
        try {
            recipeInfo = (Recipe) intent.getExtras().get(EXTRA_RECIPE);
            recipeId = recipeInfo.RecipeID;
            requestedCal = Calendar.getInstance();
        } catch (Exception e) {
            DebugLog.LOGE("Exception getting recipe info:", e);
        }

        // The entry is present only when editing; if it is absent, planRecipe stays null here and
        // a new entry is created further down.
        try {
            planRecipe = (MenuPlannerRecipe) intent.getExtras().get(EXTRA_MENU_RECIPE);
            requestedCal = planRecipe.Date.toCalendar();
            servings = planRecipe.Servings;
        } catch (Exception e) {
            DebugLog.LOGE("Exception getting recipe info:", e);
        }

        final Button buttonRemove = (Button) findViewById(R.id.remove);
        Button buttonSubmit = (Button) findViewById(R.id.button_done);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An entry still marked ADDED keeps that status, and any other entry becomes
                // MODIFIED.
                if (planRecipe.LocalStatus != MenuPlannerItem.LocalStatusTypes.ADDED) {
                    planRecipe.LocalStatus = MenuPlannerItem.LocalStatusTypes.MODIFIED;
                }

                planRecipe.Date = new MenuPlannerDate(requestedCal);
                planRecipe.Meal = MenuPlannerFragmentBiweekly.getMealFromPosition(spinnerMeal.getSelectedItemPosition());
                // The guard stops a non-positive servings value, such as one read from the entry,
                // from being written back.
                if (servings > 0) {
                	planRecipe.Servings = servings;
                }

                ((MiteFenApplication) getApplication()).addRecipeInfo(recipeInfo);
                ((MiteFenApplication) getApplication()).menuPlanAddOrUpdateItem(planRecipe);

                // The recipe details are handed to the application before the entry itself, and
                // the broadcast follows both.
                sendUpdateIntent();
                PlannerAddRecipeActivity.this.finish();
            }
        });

        Button buttonCancel = (Button) findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlannerAddRecipeActivity.this.finish();
            }
        });
        // Cancel is hidden in both modes, leaving Done, Remove and View recipe.
        buttonCancel.setVisibility(View.GONE);

        spinnerMeal = (Spinner) findViewById(R.id.spinner_meal);
        ArrayAdapter<CharSequence> mealAdapter = ArrayAdapter.createFromResource(this.getBaseContext(),
                R.array.meals_array, android.R.layout.simple_spinner_item);
        mealAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMeal.setAdapter(mealAdapter);
        // Consuming every touch keeps the spinner's dropdown closed; on release the meal dialog
        // opens and sets the selection.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) { // on API 11 and below the meal is picked from a dialog
            spinnerMeal.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_UP)
                        showMealDialog(PlannerAddRecipeActivity.this);
                    return true;
                }
            });
        }        

        // A fixed US-English pattern gives weekday, month name, day of month and year, unlike the
        // note screen's locale long format.
        df = new SimpleDateFormat("EEEE, MMMM d, y", Locale.US);

        // Click listeners for adding and subtracting days in date
        date = (TextView) findViewById(R.id.date);
        date.setText(df.format(requestedCal.getTime()));
        View.OnClickListener dateButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is -1 or +1, and Calendar.add rolls over month and year boundaries as
                // needed.
                requestedCal.add(Calendar.DAY_OF_MONTH, (Integer) v.getTag());
                date.setText(df.format(requestedCal.getTime()));
            }
        };
        Button dateDecrement = (Button) findViewById(R.id.date_decrement);
        dateDecrement.setTag(-1);
        dateDecrement.setOnClickListener(dateButtonListener);
        Button dateIncrement = (Button) findViewById(R.id.date_increment);
        dateIncrement.setTag(1);
        dateIncrement.setOnClickListener(dateButtonListener);
        
        // Click listeners for servings
        servingsView = (TextView) findViewById(R.id.servings);
        // getQuantityString picks the plural form by count and also substitutes the count into the
        // text.
        servingsView.setText(getResources().getQuantityString(R.plurals.serving,servings, servings));        
        View.OnClickListener servingsButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// The change is applied only if the result stays positive: at 1 serving, -1 gives
        		// 0 and is ignored, while +1 gives 2.
        		if ((Integer) v.getTag() + servings > 0)
        		{
                    servings += (Integer) v.getTag();
                    servingsView.setText(getResources().getQuantityString(R.plurals.serving,servings, servings));        
        		}        	
            }
        };
        Button servingsDecrement = (Button) findViewById(R.id.servings_decrement);
        servingsDecrement.setTag(-1);
        servingsDecrement.setOnClickListener(servingsButtonListener);
        Button servingsIncrement = (Button) findViewById(R.id.servings_increment);
        servingsIncrement.setTag(1);
        servingsIncrement.setOnClickListener(servingsButtonListener);
        

        TextView recipeName = (TextView) findViewById(R.id.recipe_name);
        if (recipeInfo != null && recipeInfo.Title != null && recipeInfo.Title.length() > 0) {
            recipeName.setText(recipeInfo.Title);
        }

        TextView title = (TextView) findViewById(R.id.title);
        // With no entry from the intent, a new one is built for recipeId with ID 0 and Remove is
        // made invisible but keeps its space; otherwise the entry's meal is selected and Remove is
        // wired.
        if (planRecipe == null) {
        	planRecipe = MenuPlannerRecipe.newInstance();
            planRecipe.ID = 0;
            planRecipe.RecipeID = recipeId;
            title.setText(R.string.title_add_recipe_planner);
            buttonSubmit.setText(R.string.button_add);
            buttonRemove.setVisibility(View.INVISIBLE);
        } else {
            title.setText(R.string.title_edit_recipe_planner);
            spinnerMeal.setSelection(MenuPlannerFragmentBiweekly.getPositionFromMeal(planRecipe.Meal));
            buttonSubmit.setText(R.string.button_save);
            buttonCancel.setVisibility(View.GONE);
            buttonRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlannerAddRecipeActivity.this.removeRecipe();
                    PlannerAddRecipeActivity.this.finish();
                }
            });
        }
        
        Button buttonViewRecipe = (Button) findViewById(R.id.view_recipe);
        buttonViewRecipe.setOnClickListener(new View.OnClickListener() { 
        	@Override
            public void onClick(View v) {
        		Intent showRecipe = new Intent();
        		showRecipe.setAction(Intent.ACTION_VIEW);
                String recipeURL = "mitefen://recipe/" + recipeId;
                showRecipe.setData(Uri.parse(recipeURL));
                showRecipe.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(showRecipe);
                PlannerAddRecipeActivity.this.finish();
            }        	
        });
        
    }
    
    /**
     * Sets the entry to DELETED, shows a refreshing toast, asks the application to remove it and
     * broadcasts the update; the Remove listener finishes afterwards.
     */
    public void removeRecipe() {
    	if (this.planRecipe != null) {
    		this.planRecipe.LocalStatus = MenuPlannerItem.LocalStatusTypes.DELETED;
    	} 

        Toast.makeText(PlannerAddRecipeActivity.this, this.getString(R.string.menu_planner_refreshing),
                Toast.LENGTH_LONG).show();
        ((MiteFenApplication) getApplication()).menuPlanRemoveItem(planRecipe);

        sendUpdateIntent();
    }    

    /**
     * Any receiver registered for this action is told the plan changed.
     */
    private void sendUpdateIntent() {
        Intent menuPlannerUpdate = new Intent("com.mitefen.android.intent.MENU_PLANNER_UPDATE");
        sendBroadcast(menuPlannerUpdate);
    }

    /**
     * mealDialog is a field so the three button listeners, which select spinner positions 0, 1 and
     * 2, can dismiss it; it is assigned before show.
     */
    private void showMealDialog(Activity c)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        View dialogView = c.getLayoutInflater().inflate(R.layout.dialog_select_meal, null);
        (dialogView.findViewById(R.id.breakfast)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spinnerMeal.setSelection(0);
                mealDialog.dismiss();
            }
        });
        (dialogView.findViewById(R.id.lunch)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spinnerMeal.setSelection(1);
                mealDialog.dismiss();
            }
        });
        (dialogView.findViewById(R.id.dinner)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spinnerMeal.setSelection(2);
                mealDialog.dismiss();
            }
        });
        builder.setView(dialogView);

        mealDialog = builder.create();
        mealDialog.show();
    }    
}
