/*
 * A dialog that puts a recipe in the app's menu plan, or changes or removes an entry that is
 * already there. The factories set the starting fields, and onCreateView builds the meal spinner
 * and the plus and minus buttons for date and servings. Those button listeners change requestedCal
 * and servings, and the values are read only when Submit is pressed. addRecipe then adds a new
 * entry to the application's menu plan, or updates the edited entry in place, while removeRecipe
 * marks the entry deleted. Every path ends by sending a MENU_PLANNER_UPDATE broadcast, and that
 * state is carried through re-creation by the saved instance state.
 */
package com.mitefen.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class PlannerAddRecipe extends DialogFragment
{
	/**
	 * The recipe being planned; its Title names the dialog and the toast, and in add mode a
	 * RecipeExtended also gives the starting servings.
	 */
	Recipe					recipeInfo;
	/**
	 * Set only by the one-argument factory; addRecipe passes it to the application's addRecipeInfo
	 * when it creates a new entry.
	 */
	private Recipe			currentRecipe;
	int						recipeId;
	/**
	 * A null value means add mode, and anything else is the entry being edited. After an add,
	 * addRecipe points it at the new entry.
	 */
	MenuPlannerRecipe		planRecipe;
	int						servings = 1;
	/**
	 * meal and selectedDate are filled only when Submit is pressed, just before addRecipe is
	 * called.
	 */
	int						meal;
	/**
	 * The date being chosen, which the date buttons move one day at a time; in edit mode it starts
	 * from the entry's own date.
	 */
	Calendar				requestedCal;
	Date					selectedDate;
	Spinner					spinnerMeal;
	TextView				date;
	TextView				servingsView;
	private DateFormat		df;

	/**
	 * Both factories fill the fields directly, since the constructor takes no arguments. It is
	 * public so that the framework can re-create the dialog; the fields go in the saved state.
	 */
	public PlannerAddRecipe()
	{

	}

	/**
	 * Add mode: the date starts at the current time and servings at 1, though onCreateView may
	 * replace the servings.
	 */
	public static PlannerAddRecipe newInstance(Recipe currentRecipe)
	{
		PlannerAddRecipe plannerAdd = new PlannerAddRecipe();

		plannerAdd.recipeInfo = currentRecipe;
		plannerAdd.recipeId = currentRecipe.RecipeID;
		plannerAdd.requestedCal = Calendar.getInstance();
		plannerAdd.servings = 1;
		plannerAdd.currentRecipe = currentRecipe;
		return plannerAdd;
	}

	/**
	 * Edit mode: date and servings come from the entry, and currentRecipe is left null.
	 */
	public static PlannerAddRecipe newInstance(Recipe currentRecipe, MenuPlannerRecipe editedRecipe)
	{
		PlannerAddRecipe plannerAdd = new PlannerAddRecipe();

		plannerAdd.recipeInfo = currentRecipe;
		plannerAdd.recipeId = currentRecipe.RecipeID;
		plannerAdd.planRecipe = editedRecipe;
		plannerAdd.requestedCal = editedRecipe.Date.toCalendar();
		plannerAdd.servings = editedRecipe.Servings;
		return plannerAdd;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A re-created instance takes back what its factory set and the steps taken since. The
		// recipes come back as plain Recipes, so the yield does not replace the kept servings.
		if (savedInstanceState != null)
		{
			Gson gson = new Gson();
			recipeInfo = gson.fromJson(savedInstanceState.getString("recipeInfo"), Recipe.class);
			currentRecipe = gson.fromJson(savedInstanceState.getString("currentRecipe"), Recipe.class);
			recipeId = savedInstanceState.getInt("recipeId");
			planRecipe = (MenuPlannerRecipe)savedInstanceState.getSerializable("planRecipe");
			requestedCal = (Calendar)savedInstanceState.getSerializable("requestedCal");
			servings = savedInstanceState.getInt("servings");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View myView = inflater.inflate(R.layout.dialog_add_planner_recipe, container, false);

		Button buttonRemove = (Button)myView.findViewById(R.id.remove);
		Button buttonCancel = (Button)myView.findViewById(R.id.button_cancel);
		Button buttonSubmit = (Button)myView.findViewById(R.id.add_item);
		buttonSubmit.setText(getString(R.string.button_add));
		buttonSubmit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The date and meal are read at click time, so every change made with the steppers
				// before the click is included.
				selectedDate = requestedCal.getTime();
				// Spinner positions map to meal values through MenuPlannerFragmentBiweekly; edit
				// mode uses getPositionFromMeal to map the other way.
				meal = MenuPlannerFragmentBiweekly.getMealFromPosition(spinnerMeal.getSelectedItemPosition());
				addRecipe(recipeId, meal, servings, selectedDate);
				dismiss();
			}
		});

		spinnerMeal = (Spinner)myView.findViewById(R.id.spinner_meal);
		ArrayAdapter<CharSequence> mealAdapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(), R.array.meals_array, android.R.layout.simple_spinner_item);
		mealAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMeal.setAdapter(mealAdapter);

		df = DateFormat.getDateInstance(DateFormat.LONG);
		date = (TextView)myView.findViewById(R.id.date);
		date.setText(df.format(requestedCal.getTime()));

		// One listener serves both date buttons, and each button's tag holds its day offset (-1 or
		// +1). Calendar.add rolls over month and year, so adding 1 to January 31 gives February 1.
		View.OnClickListener dateButtonListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				requestedCal.add(Calendar.DATE, (Integer)v.getTag());
				date.setText(df.format(requestedCal.getTime()));
			}
		};
		Button dateDecrement = (Button)myView.findViewById(R.id.date_decrement);
		dateDecrement.setTag(-1);
		dateDecrement.setOnClickListener(dateButtonListener);

		Button dateIncrement = (Button)myView.findViewById(R.id.date_increment);
		dateIncrement.setTag(1);
		dateIncrement.setOnClickListener(dateButtonListener);


		if (planRecipe == null && recipeInfo != null && recipeInfo instanceof RecipeExtended)
		{
			// In add mode, a RecipeExtended's yield replaces the servings set by the factory.
			// The cast drops the fraction, so 2.5 becomes 2.
			servings = (int)((RecipeExtended)recipeInfo).YieldNumber;
		}

		servingsView = (TextView)myView.findViewById(R.id.servings);
		// getQuantityString picks the plural form for the servings count and also fills it in as
		// the format argument.
		servingsView.setText(getResources().getQuantityString(R.plurals.serving, servings, servings));
		// The tag's step is applied only when the result stays above zero. From 1, a decrement
		// would give 0 and is ignored, so the buttons never bring servings below 1.
		View.OnClickListener servingsButtonListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int servings = PlannerAddRecipe.this.servings;
				if ((servings + (Integer)v.getTag()) > 0)
				{
					servings += (Integer)v.getTag();
					PlannerAddRecipe.this.servings = servings;
					servingsView.setText(getResources().getQuantityString(R.plurals.serving, PlannerAddRecipe.this.servings, PlannerAddRecipe.this.servings));
				}
			}
		};
		Button servingsDecrement = (Button)myView.findViewById(R.id.servings_decrement);
		servingsDecrement.setTag(-1);
		servingsDecrement.setOnClickListener(servingsButtonListener);

		Button servingsIncrement = (Button)myView.findViewById(R.id.servings_increment);
		servingsIncrement.setTag(1);
		servingsIncrement.setOnClickListener(servingsButtonListener);

		TextView recipeName = (TextView)myView.findViewById(R.id.recipe_name);
		recipeName.setText(recipeInfo.Title);
		// The name is filled in but hidden; the dialog title shows the recipe's title instead
		// whenever it has one.
		recipeName.setVisibility(View.GONE);

		// Add mode starts with the generic title and swaps in the recipe title if it is non-empty.
		// Remove is hidden, and Cancel only closes the dialog.
		if (planRecipe == null)
		{
			getDialog().setTitle(R.string.title_add_recipe_planner);
			if (recipeInfo != null)
			{
				if (recipeInfo.Title != null && recipeInfo.Title.length() > 0)
				{
					getDialog().setTitle(recipeInfo.Title);
				}
			}
			buttonSubmit.setText(R.string.button_add);
			buttonRemove.setVisibility(View.GONE);
			buttonCancel.setVisibility(View.VISIBLE);
			buttonCancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dismiss();
				}
			});
		}
		else
		{
			// Edit mode sets the spinner to the entry's meal and labels Submit "Save". Remove
			// marks the entry deleted, and Cancel is hidden.
			getDialog().setTitle(R.string.title_edit_recipe_planner);
			if (recipeInfo != null)
			{
				if (recipeInfo.Title != null && recipeInfo.Title.length() > 0)
				{
					getDialog().setTitle(recipeInfo.Title);
				}
			}
			spinnerMeal.setSelection(MenuPlannerFragmentBiweekly.getPositionFromMeal(planRecipe.Meal));
			buttonSubmit.setText(R.string.button_save);
			buttonRemove.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					removeRecipe();
					dismiss();
				}
			});
			buttonCancel.setVisibility(View.GONE);
		}

		return myView;
	}

	/**
	 * In add mode this builds an entry with the given values, appends it to the application's menu
	 * plan Recipes, registers currentRecipe and shows a toast. In edit mode only the date,
	 * servings and meal change, and the recipeId argument is not used. Because planRecipe is kept,
	 * a second call on the same instance updates the entry instead of adding another.
	 */
	public void addRecipe(int recipeId, int meal, int servings, Date selectedDate)
	{
		if (planRecipe == null)
		{
			planRecipe = MenuPlannerRecipe.newInstance();
			planRecipe.ID = 0;
			planRecipe.Date = new MenuPlannerDate(selectedDate);
			planRecipe.Servings = servings;
			planRecipe.Meal = meal;
			planRecipe.RecipeID = recipeId;
			((MiteFenApplication)getActivity().getApplication()).getMenuPlan().Recipes.add(planRecipe);
			((MiteFenApplication)getActivity().getApplication()).addRecipeInfo(currentRecipe);

			Toast.makeText(getActivity().getBaseContext(), getString(R.string.menu_planner_recipe_added, recipeInfo.Title), Toast.LENGTH_LONG).show();
		}
		else
		{
			planRecipe.Date = new MenuPlannerDate(selectedDate);
			planRecipe.Servings = servings;
			planRecipe.Meal = meal;
		}
		sendUpdateIntent();
	}

	/**
	 * The entry stays in the menu plan with its LocalStatus set to DELETED. In add mode nothing is
	 * marked, but the broadcast is still sent.
	 */
	public void removeRecipe()
	{
		if (planRecipe != null)
		{
			planRecipe.LocalStatus = MenuPlannerItem.LocalStatusTypes.DELETED;
		}
		sendUpdateIntent();
	}

	/**
	 * The intent carries no extras, so receivers learn only that a change happened; the data
	 * itself is in the application's menu plan.
	 */
	private void sendUpdateIntent()
	{
		Intent menuPlannerUpdate = new Intent("com.mitefen.android.intent.MENU_PLANNER_UPDATE");
		getActivity().sendBroadcast(menuPlannerUpdate);
	}

}
