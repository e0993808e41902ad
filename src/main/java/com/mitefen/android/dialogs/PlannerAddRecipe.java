/*
 * Shows a dialog that either adds a recipe to the menu plan or edits or removes a planned entry,
 * depending on which factory built it. The first factory leaves planRecipe null, which is add
 * mode. The second passes an existing entry, which is edit mode. The date and servings buttons
 * change requestedCal and servings in place. Submitting reads them together with the meal spinner.
 * In add mode it creates a new entry and appends it to the application's menu plan; in edit mode
 * it overwrites the entry's fields. Every add, save or remove ends with a MENU_PLANNER_UPDATE
 * broadcast.
 */
package com.mitefen.android.dialogs;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.R;
import com.mitefen.android.api.models.MenuPlannerDate;
import com.mitefen.android.api.models.MenuPlannerItem;
import com.mitefen.android.api.models.MenuPlannerRecipe;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.fragments.MenuPlannerFragmentBiweekly;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class PlannerAddRecipe extends DialogFragment {
    
    /**
     * Long localized date format, created in onCreateView and reused by the date buttons to redraw
     * the label after each shift.
     */
    private DateFormat df;
    int recipeId;
    Spinner spinnerMeal;
    /**
     * Both meal and selectedDate are assigned only at submit time, from the spinner and
     * requestedCal.
     */
    int meal;
    Date selectedDate;
    TextView date;
    TextView servingsView;
    /**
     * Never drops below 1 through the buttons; the starting value comes from the factory, the
     * saved state or a RecipeExtended yield.
     */
    int servings = 1;
    Recipe recipeInfo;
    /**
     * Null means add mode and non-null means edit mode; after an add, addRecipe fills it in, so a
     * second submit would update instead of adding again.
     */
    MenuPlannerRecipe planRecipe;
    /**
     * Day the entry is planned for; the date buttons move it one day at a time in place.
     */
    Calendar requestedCal;
    /**
     * Set only by the add-mode factory and handed to the application by addRecipe; the edit-mode
     * factory leaves it unset because the edit path never reads it.
     */
    private Recipe currentRecipe;


    /**
     * Add mode: the date starts at the current day and time from Calendar.getInstance(), with 1
     * serving.
     */
    public static PlannerAddRecipe newInstance(Recipe recipe) {
    	PlannerAddRecipe p = new PlannerAddRecipe();
    	p.recipeInfo = recipe;
        p.recipeId = recipe.RecipeID;
        p.requestedCal = Calendar.getInstance();
        p.servings = 1;
        p.currentRecipe = recipe;
        return p;
    }
    
    /**
     * Edit mode: the date and servings start from the planned entry, so the dialog opens on what
     * was saved.
     */
    public static PlannerAddRecipe newInstance(Recipe recipe, MenuPlannerRecipe mpr) {
    	PlannerAddRecipe p = new PlannerAddRecipe();
    	p.recipeInfo = recipe;
        p.recipeId = recipe.RecipeID;
        p.planRecipe = mpr;
        p.requestedCal = mpr.Date.toCalendar();
        p.servings = mpr.Servings;
        return p;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created instance takes back what its factory set and the steps taken since. The
        // recipes come back as plain Recipes, so the yield does not replace the kept servings.
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            recipeInfo = gson.fromJson(savedInstanceState.getString("recipeInfo"), Recipe.class);
            currentRecipe = gson.fromJson(savedInstanceState.getString("currentRecipe"), Recipe.class);
            recipeId = savedInstanceState.getInt("recipeId");
            planRecipe = (MenuPlannerRecipe) savedInstanceState.getSerializable("planRecipe");
            requestedCal = (Calendar) savedInstanceState.getSerializable("requestedCal");
            servings = savedInstanceState.getInt("servings");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The recipes go as JSON: a RecipeExtended's ingredients and nutrition are not Serializable.
        Gson gson = new Gson();
        outState.putString("recipeInfo", gson.toJson(recipeInfo));
        outState.putString("currentRecipe", gson.toJson(currentRecipe));
        outState.putInt("recipeId", recipeId);
        outState.putSerializable("planRecipe", planRecipe);
        outState.putSerializable("requestedCal", requestedCal);
        outState.putInt("servings", servings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View myView = inflater.inflate(R.layout.dialog_add_planner_recipe, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);
        
        TextView title = (TextView) myView.findViewById(R.id.textTitle);
        Button buttonRemove = (Button) myView.findViewById(R.id.remove);
        Button buttonCancel = (Button) myView.findViewById(R.id.button_cancel);
        Button buttonSubmit = (Button) myView.findViewById(R.id.add_item);
        buttonSubmit.setText(getString(R.string.button_add));
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The calendar is read at click time, so every earlier date-button press is
            	// included.
            	selectedDate = requestedCal.getTime();
            	// The spinner position is converted to a meal value by the fragment's helper; the
            	// reverse helper presets the spinner in edit mode.
            	meal = MenuPlannerFragmentBiweekly.getMealFromPosition(spinnerMeal.getSelectedItemPosition());
            	addRecipe(recipeId, meal, servings, selectedDate);
                dismiss();
            }
        });
        
        
        spinnerMeal = (Spinner) myView.findViewById(R.id.spinner_meal);
        // The spinner's entries come from the meals_array resource, in that order, so positions
        // match the helpers' mapping.
        ArrayAdapter<CharSequence> mealAdapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                R.array.meals_array, android.R.layout.simple_spinner_item);
        mealAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMeal.setAdapter(mealAdapter);
        
        df = DateFormat.getDateInstance(DateFormat.LONG);
        date = (TextView) myView.findViewById(R.id.date);
        date.setText(df.format(requestedCal.getTime()));
        
        // One listener serves both date buttons; each button's tag holds its day delta.
        // Calendar.add rolls over month ends, so Jan 31 plus 1 gives Feb 1.
        View.OnClickListener dateButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestedCal.add(Calendar.DAY_OF_MONTH, (Integer) v.getTag());
                date.setText(df.format(requestedCal.getTime()));
            }
        };
        
        Button dateDecrement = (Button) myView.findViewById(R.id.date_decrement);
        dateDecrement.setTag(Integer.valueOf(-1));
        dateDecrement.setOnClickListener(dateButtonListener);
        Button dateIncrement = (Button) myView.findViewById(R.id.date_increment);
        dateIncrement.setTag((Integer) 1);
        dateIncrement.setOnClickListener(dateButtonListener);
        
        
        // A RecipeExtended yield replaces the starting servings in add mode only. Edit mode keeps
        // the servings taken from the planned entry. The int cast drops any fraction.
        if (planRecipe == null && recipeInfo != null && recipeInfo instanceof RecipeExtended) {
            servings = (int)((RecipeExtended) recipeInfo).YieldNumber;
        }
        
        servingsView = (TextView) myView.findViewById(R.id.servings);
        // getQuantityString picks the plural form from servings and also formats the number into
        // it.
        servingsView.setText(getResources().getQuantityString(R.plurals.serving, servings, servings));
        
        View.OnClickListener servingsButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With servings at 1, the -1 tag gives 0, which fails the check, so the count
                // stays at 1.
                if (servings + (Integer) v.getTag() > 0) {
                    servings += (Integer) v.getTag();
                    servingsView.setText(getResources().getQuantityString(R.plurals.serving, servings, servings));
                }
            }
        };
        
        Button servingsDecrement = (Button) myView.findViewById(R.id.servings_decrement);
        servingsDecrement.setTag(Integer.valueOf(-1));
        servingsDecrement.setOnClickListener(servingsButtonListener);
        Button servingsIncrement = (Button) myView.findViewById(R.id.servings_increment);
        servingsIncrement.setTag((Integer) 1);
        servingsIncrement.setOnClickListener(servingsButtonListener);
        
        TextView recipeName = (TextView) myView.findViewById(R.id.recipe_name);
        recipeName.setText(recipeInfo.Title);
        // The name view is filled but hidden; the dialog title shows the recipe name instead.
        recipeName.setVisibility(View.GONE);
        
        // Add mode: the generic title gives way to the recipe title when it is non-empty, Remove
        // is hidden, and Cancel only closes the dialog.
        if(planRecipe == null) {
        	title.setText(R.string.title_add_recipe_planner);
        	if(recipeInfo != null && recipeInfo.Title != null && recipeInfo.Title.length() > 0){
        		title.setText(recipeInfo.Title);
        	}
        	buttonSubmit.setText(R.string.button_add);
        	buttonRemove.setVisibility(View.GONE);
        	buttonCancel.setVisibility(View.VISIBLE);
        	buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	dismiss();
                }
        	});
        } else {
        	// Edit mode: the spinner is preset to the entry's meal, Remove marks the entry
        	// deleted, and Cancel is hidden.
        	title.setText(getString(R.string.title_edit_recipe_planner));
        	if(recipeInfo != null && recipeInfo.Title != null && recipeInfo.Title.length() > 0){
        		title.setText(recipeInfo.Title);
        	}
        	spinnerMeal.setSelection(MenuPlannerFragmentBiweekly.getPositionFromMeal(planRecipe.Meal));
        	buttonSubmit.setText(R.string.button_save);
        	buttonRemove.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	removeRecipe();
                	dismiss();
                }
        	});
        	buttonCancel.setVisibility(View.GONE);
        }
        
        return myView;
    }
    
    /**
     * The add path builds a new entry with ID 0 and appends it to the application's plan. The edit
     * path changes the held entry's fields without touching any list. Both paths broadcast
     * afterwards.
     */
    public void addRecipe(int recipeId, int meal, int servings, Date date){
    	if(planRecipe == null){
    		planRecipe = MenuPlannerRecipe.newInstance();
	    	planRecipe.ID = 0;
	    	planRecipe.Date = new MenuPlannerDate(date);
	    	planRecipe.Servings = servings;
	    	planRecipe.Meal = meal;
	    	planRecipe.RecipeID = recipeId;
	    	// put the new item into the updated master list
	        ((MiteFenApplication) getActivity().getApplication()).getMenuPlan().Recipes.add(planRecipe);
	        // add recipe info
	        ((MiteFenApplication) getActivity().getApplication()).addRecipeInfo(currentRecipe);
	        // Only the add path shows a toast; saving an edit is silent.
	        Toast.makeText(getActivity().getBaseContext(), getString(R.string.menu_planner_recipe_added, recipeInfo.Title), Toast.LENGTH_LONG).show();
    	}
    	else {
            planRecipe.Date = new MenuPlannerDate(date);
            planRecipe.Servings = servings;
            planRecipe.Meal = meal;
    	}
        // any time a recipe is added to the planner; broadcast intent so listeners can refresh
    	sendUpdateIntent();
    }
    
    /**
     * The entry stays in its list and is only flagged DELETED. The broadcast goes out even when
     * planRecipe is null.
     */
    public void removeRecipe(){
    	if(planRecipe != null){
    		planRecipe.LocalStatus = MenuPlannerItem.LocalStatusTypes.DELETED;
    	}
    	sendUpdateIntent();
    }
    
    /**
     * Any receiver registered for this action hears every add, save and remove made in this
     * dialog.
     */
    private void sendUpdateIntent() {
    	Intent menuPlannerUpdate = new Intent("com.mitefen.android.intent.MENU_PLANNER_UPDATE");
    	getActivity().sendBroadcast(menuPlannerUpdate);
    }
}
