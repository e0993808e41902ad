/*
 * Builds each day's row entirely in code. It inflates a row layout, sets the day title, then walks
 * the day's recipes two at a time, placing them as image-and-title cards under a header for each
 * meal. Each meal's notes go into a free second column or a row of their own. getView keeps a
 * running currentMeal while it walks and picks one of three paths for each pair: the first pair,
 * which also draws notes for meals that come before it; a pair that starts a new meal; or a pair
 * that continues the current meal. mealNotes collects one meal's notes, getMealTitle turns a
 * numeric meal code into a header label, and tapping a public recipe's image calls startGetRecipe
 * on the hosting activity with that recipe's ID and the row position.
 */
package com.mitefen.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.fragments.MenuFragment;
import com.mitefen.android.widgets.VerticalTextView;

import java.util.ArrayList;

/**
 * Adapter that lays out the recipes and notes of each menu day in rows of two recipes, grouped under meal headers.
 */
public class MenuDualColumnAdapter extends ArrayAdapter<MenuFragment.DayItem> {

    /**
     * Holds the two views looked up from the inflated row. A new one is built in each getView call
     * and is not stored on the view.
     */
    static class ViewHolder {
        RelativeLayout imageLayout;
        TextView dayTitle;
    }

    public boolean isGridMode;

    private Context context;
    /**
     * The same list given to the superclass. getView reads each day's recipes and notes from it by
     * position.
     */
    private ArrayList<MenuFragment.DayItem> list_of_dayitems;
    /**
     * Row layout inflated for every position. It must contain a RelativeLayout with id
     * image_layout and a TextView with id day_title, because getView casts the views it finds to
     * those types.
     */
    private int grid_row_resource;
    /**
     * Hosting activity. It is the context for every view built in code and is cast to
     * SearchResults when a recipe image is tapped, so it must be a SearchResults for those taps to
     * work.
     */
    private Activity activity;
    private final int MEAL_BASE_ID = 550;
    private final int RECIPE_BASE_ID = 650;

    /**
     * Numeric meal codes, matched against the Meal field of recipes and notes. Their order
     * matters: the first-pair path treats notes whose meal code is lower than the first recipe's
     * meal as coming before it, for example breakfast notes (1) before a lunch recipe (3).
     */
    final int BREAKFAST = 1;
    final int LUNCH = 3;
    final int DINNER = 5;

    public MenuDualColumnAdapter(
            Activity context, int gridResourceId, ArrayList<MenuFragment.DayItem> results) {
        super(context, gridResourceId, results);

        list_of_dayitems = results;
        grid_row_resource = gridResourceId;
        activity = context;
        this.context = context;
        MiteFenApplication application = ((MiteFenApplication)context.getApplicationContext());
        // Static call that sets up the application's image loader with the application context. It
        // runs on each construction, before getView can request any image.
        MiteFenApplication.setImageLoader(activity.getApplicationContext());


    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row and never reads convertView, so no children from an
        // earlier position carry over into this one.
        final View view = vi.inflate(grid_row_resource, parent, false);
        ViewHolder viewHolder;
        viewHolder = new ViewHolder();
        viewHolder.imageLayout = (RelativeLayout)view.findViewById(R.id.image_layout);
        viewHolder.dayTitle = (TextView)view.findViewById(R.id.day_title);

        // The label uses the item's own day number, not the position, so the list order does not
        // change what each row shows.
        int day = list_of_dayitems.get(position).day;
        viewHolder.dayTitle.setText("Day " + day);
        viewHolder.dayTitle.setVisibility(TextView.VISIBLE);

        // currentMeal stays -1 until the first pair is handled, which is what sends i == 0 into
        // the first-pair branch. nextMeal is only set in that branch and stays -1 when the day's
        // first recipe has no partner.
        int currentMeal = -1;
        int nextMeal = -1;

        // img2 and recipeTitle2 are reassigned only when a pair has a second recipe, so on a lone
        // last card they may still hold the previous pair's views. Every use of them is guarded by
        // the same nextIndex != amountOfRecipes test.
        ImageView img2 = null;
        TextView recipeTitle1 = null;
        TextView recipeTitle2 = null;

        LinearLayout recipeLinear = new LinearLayout(activity);
        recipeLinear.setOrientation(LinearLayout.HORIZONTAL);
        // This linear will hold the meal titles and recipes
        LinearLayout verticalRecipesLinear = new LinearLayout(activity);
        verticalRecipesLinear.setOrientation(LinearLayout.VERTICAL);
        // This linear will have the image and title of a recipe
        LinearLayout recipeImgAndTitle = new LinearLayout(activity);
        recipeImgAndTitle.setOrientation(LinearLayout.VERTICAL);
        TextView mealTitle = new TextView(activity);

        recipeTitle1 = new TextView(activity);
        recipeTitle1.setBackgroundColor(activity.getResources().getColor(R.color.black));
        recipeTitle1.setTextColor(activity.getResources().getColor(R.color.white));
        recipeTitle1.setGravity(Gravity.CENTER);

        recipeTitle2 = new TextView(activity);
        recipeTitle2.setBackgroundColor(activity.getResources().getColor(R.color.black));
        recipeTitle2.setTextColor(activity.getResources().getColor(R.color.white));
        recipeTitle2.setGravity(Gravity.CENTER);

        mealTitle.setTextSize(24);
        mealTitle.setBackgroundColor(activity.getResources().getColor(R.color.splash_red));
        mealTitle.setTextColor(activity.getResources().getColor(R.color.white));
        mealTitle.setGravity(Gravity.CENTER);
        mealTitle.setPadding(10,10,10,10);

        // A day with no recipes skips the loop entirely, so it shows only its title and none of
        // its notes, because every note path runs inside the loop.
        int amountOfRecipes = list_of_dayitems.get(position).recipes.size();
        int amountOfNotes = list_of_dayitems.get(position).notes.size();

        // Loop through the recipes two at a time
        for(int i = 0; i < amountOfRecipes; i+=2) {
            // regardless of what happens next we need the first recipe
            final int index = (i); // final so the click listener can use it
            // nextIndex equals amountOfRecipes only on the last step of an odd count. With 5
            // recipes, i runs 0, 2, 4, and at i = 4 nextIndex is 5, so that step draws a single
            // card.
            final int nextIndex = (i + 1);
            TextView recipeTitle = new TextView(activity);
            recipeTitle.setText(list_of_dayitems.get(position).recipes.get(i).Title);
            recipeTitle.setBackgroundColor(activity.getResources().getColor(R.color.black));
            recipeTitle.setTextColor(activity.getResources().getColor(R.color.white));
            recipeTitle.setGravity(Gravity.CENTER);

            String imgUrl = list_of_dayitems.get(position).recipes.get(index).ImageURL;
            boolean isPrivate = list_of_dayitems.get(position).recipes.get(index).IsPrivate;
            boolean isPrivate2 = false;
            // The first recipe's meal decides which of the three branches below runs and which
            // header label the pair gets.
            int meal = list_of_dayitems.get(position).recipes.get(index).Meal;
            String cur_meal = getMealTitle(meal);

            String imgUrl2 = null;

            // before anything else let's set up the second recipe. It'll be used either way but not always displayed.
            if (nextIndex != amountOfRecipes){
                // The partner's privacy and image URL are read now because any of the three
                // branches may place it.
                isPrivate2 = list_of_dayitems.get(position).recipes.get(nextIndex).IsPrivate;
                imgUrl2 = list_of_dayitems.get(position).recipes.get(nextIndex).ImageURL;
                img2 = new ImageView(activity);
                recipeTitle2 = new TextView(activity);
                recipeTitle2.setText(list_of_dayitems.get(position).recipes.get(nextIndex).Title);
                recipeTitle2.setBackgroundColor(activity.getResources().getColor(R.color.black));
                recipeTitle2.setTextColor(activity.getResources().getColor(R.color.white));
                recipeTitle2.setGravity(Gravity.CENTER);
            }

            // build the first card holding this recipe
            final ImageView img = new ImageView(activity);
            // FIT_XY stretches the picture to the fixed 250 by 250 size that each card gives its
            // image.
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setAdjustViewBounds(true);

            // A private recipe keeps its slot so the columns stay aligned. INVISIBLE still takes
            // up space, but the image gets no click listener and the title is replaced by the
            // private_recipe string.
            if (isPrivate){
                img.setVisibility(View.INVISIBLE);
                recipeTitle.setText(R.string.private_recipe);
            }
            else {
                img.setVisibility(View.VISIBLE);
                // set link to the recipe
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast happens at click time, so a host that is not a SearchResults
                        // fails only when a public image is tapped. position and index are
                        // captured, so the tap refers to this day and this recipe.
                        SearchResults act = (SearchResults)activity;
                        act.startGetRecipe(list_of_dayitems.get(position).recipes.get(index).RecipeID, position);
                    }
                });
                recipeTitle.setVisibility(TextView.VISIBLE);
            }
            // whether this pair continues the current meal, read before the branches below move it on
            boolean sameMeal = (currentMeal == meal);
            // if this is the first recipe in the first meal in the list let's check to see if we need to display any notes
            if (currentMeal == -1) {
                // Counts how many notes, from the start of the list, have been drawn ahead of the
                // first meal.
                int noteIter = 0;
                // but first, notes for meals before this recipe's meal are shown
                if (amountOfNotes > 0) {
                    // Reads the note at i, which is 0 here because only the first pair reaches
                    // this branch. The loop relies on notes being grouped by meal in rising order.
                    // Example: first recipe is lunch (3) and the notes are breakfast, breakfast,
                    // lunch. The while draws a Breakfast header and two notes, the inner loop
                    // stops at the lunch note and sets firstNoteMeal to 3, and 3 < 3 ends the
                    // while. The lunch note is left for mealNotes later.
                    int firstNoteMeal = list_of_dayitems.get(position).notes.get(i).Meal;
                    while (firstNoteMeal < meal){
                        LinearLayout notesLinear = new LinearLayout(activity);
                        notesLinear.setOrientation(LinearLayout.VERTICAL);
                        notesLinear.setPadding(10, 0, 0, 0);
                        // This check comes before the header is made. When the inner loop has used
                        // every note without meeting a new meal, firstNoteMeal is unchanged, so
                        // the next pass ends here instead of drawing a header with no notes under
                        // it.
                        if (noteIter >= amountOfNotes) break; // we've already shown all of these notes if this is the case
                        TextView mealTitleRow = new TextView(activity, null);
                        cur_meal = getMealTitle(firstNoteMeal);
                        mealTitleRow.setText(cur_meal);
                        mealTitleRow.setTextSize(24);
                        mealTitleRow.setBackgroundColor(activity.getResources().getColor(R.color.splash_red));
                        mealTitleRow.setTextColor(activity.getResources().getColor(R.color.white));
                        mealTitleRow.setGravity(Gravity.LEFT);
                        mealTitleRow.setPadding(10,10,10,10);
                        verticalRecipesLinear.addView(mealTitleRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        for(int j = noteIter; j < amountOfNotes; j++){
                            int nextNoteMeal = list_of_dayitems.get(position).notes.get(j).Meal;
                            // Notes with the group's meal are added and counted. The first note of
                            // another meal ends the group and becomes the next group's meal.
                            if (nextNoteMeal == firstNoteMeal){
                                TextView notesRow = new TextView(activity);
                                notesRow.setText(list_of_dayitems.get(position).notes.get(j).Note);
                                // These early notes use black text with no background, unlike the
                                // red rows that mealNotes builds for notes shown after recipes.
                                notesRow.setTextColor(activity.getResources().getColor(R.color.black));
                                notesRow.setGravity(Gravity.CENTER);
                                noteIter++;
                                notesLinear.addView(notesRow);
                            }
                            else {
                                firstNoteMeal = nextNoteMeal;
                                break;
                            }
                        }
                        if (notesLinear.getChildCount() > 0) {
                            LinearLayout recipeLinear1 = new LinearLayout(activity);
                            recipeLinear1.setOrientation(LinearLayout.HORIZONTAL);
                            recipeLinear1.setGravity(Gravity.CENTER);
                            // 260 pixels wide with the 10-pixel left padding leaves 250 for text,
                            // the same width as a recipe image.
                            recipeLinear1.addView(notesLinear, 260, LinearLayout.LayoutParams.WRAP_CONTENT);
                            verticalRecipesLinear.addView(recipeLinear1);
                        }
                    }
                }
                // now that we have potentially populated the list with note cards we can display the first meal
                currentMeal = list_of_dayitems.get(position).recipes.get(index).Meal;
                TextView mealTitleRow = new TextView(activity);
                cur_meal = getMealTitle(currentMeal);
                mealTitleRow.setText(cur_meal);
                mealTitleRow.setTextSize(24);
                mealTitleRow.setBackgroundColor(activity.getResources().getColor(R.color.splash_red));
                mealTitleRow.setTextColor(activity.getResources().getColor(R.color.white));
                mealTitleRow.setGravity(Gravity.LEFT);
                mealTitleRow.setPadding(10, 10, 10, 10);
                // The first card always goes into this row. The partner joins it only when both
                // share a meal.
                recipeImgAndTitle.addView(img, 250, 250);
                recipeImgAndTitle.addView(recipeTitle);
                LinearLayout recipeLinear1 = new LinearLayout(activity);
                recipeLinear1.setOrientation(LinearLayout.HORIZONTAL);
                recipeLinear1.setGravity(Gravity.CENTER);
                recipeLinear1.addView(recipeImgAndTitle);
                if (nextIndex != amountOfRecipes) {
                    // The partner's meal is read here so the checks below can tell whether this
                    // pair spans two meals.
                    nextMeal = list_of_dayitems.get(position).recipes.get(nextIndex).Meal;
                    img2.setScaleType(ImageView.ScaleType.FIT_XY);
                    img2.setAdjustViewBounds(true);
                    // A private partner is handled like the first card: the slot is kept, the
                    // image is hidden and gets no listener, and the title is swapped for the
                    // private_recipe string.
                    if (isPrivate2) {
                        img2.setVisibility(View.INVISIBLE);
                        recipeTitle2.setText(R.string.private_recipe);
                    } else {
                        img2.setVisibility(View.VISIBLE);
                        img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SearchResults act = (SearchResults) activity;
                                act.startGetRecipe(list_of_dayitems.get(position).recipes.get(nextIndex).RecipeID, position);
                            }
                        });
                        recipeTitle2.setVisibility(TextView.VISIBLE);
                    }
                    // A new card layout replaces the variable, so the first card's layout, already
                    // in recipeLinear1, stays as it is.
                    recipeImgAndTitle = new LinearLayout(activity);
                    recipeImgAndTitle.setOrientation(LinearLayout.VERTICAL);
                    recipeImgAndTitle.setPadding(10,0,0,0);
                    recipeImgAndTitle.addView(img2, 250, 250);
                    recipeImgAndTitle.addView(recipeTitle2);
                    if (nextMeal != -1 && nextMeal != currentMeal){
                        // this recipe belongs to the next meal we'll let the next section handle this
                    } else {
                        recipeLinear1.addView(recipeImgAndTitle);
                    }
                }
                recipeLinear1.invalidate();
                // The header is added before its card row so it sits above it, after any
                // early-note groups the while loop drew.
                verticalRecipesLinear.addView(mealTitleRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                verticalRecipesLinear.addView(recipeLinear1);
                MiteFenApplication application = ((MiteFenApplication)activity.getApplicationContext());
                // The URL and the ImageView are handed to the application's displayImage once the
                // card is in its row.
                application.displayImage(imgUrl, img, true);
                // now that the second card is built we check to see if it's different than the first and if so separate the meal
                if (nextMeal != -1 && nextMeal != currentMeal){
                    // the first meal ends with its one card: its notes fill the free second column
                    LinearLayout notesLinear = mealNotes(position, currentMeal);
                    // recipeLinear1 is already in the column, and a child added to it now still
                    // appears beside the first card, filling the slot the partner left when it
                    // moved to its own meal.
                    if (notesLinear.getChildCount() > 0) {
                        recipeLinear1.addView(notesLinear, 260, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    // meal changed, add the meal header and the second recipe
                    TextView mealTitle2 = new TextView(activity);
                    cur_meal = getMealTitle(nextMeal);
                    mealTitle2.setText(cur_meal);
                    mealTitle2.setTextSize(24);
                    mealTitle2.setBackgroundColor(activity.getResources().getColor(R.color.splash_red));
                    mealTitle2.setTextColor(activity.getResources().getColor(R.color.white));
                    mealTitle2.setGravity(Gravity.LEFT);
                    mealTitle2.setPadding(10,10,10,10);
                    // The partner gets its own row under its own header. currentMeal then moves to
                    // its meal so the next pair compares against it.
                    LinearLayout recipeLinear2 = new LinearLayout(activity);
                    recipeLinear2.setOrientation(LinearLayout.HORIZONTAL);
                    recipeLinear2.setGravity(Gravity.CENTER);
                    recipeLinear2.addView(recipeImgAndTitle);
                    verticalRecipesLinear.addView(mealTitle2, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    verticalRecipesLinear.addView(recipeLinear2);
                    currentMeal = nextMeal;
                    application = ((MiteFenApplication)activity.getApplicationContext());
                    application.displayImage(imgUrl2, img2, true);
                }
                else if (nextIndex != amountOfRecipes){
                    // Both recipes share a meal and the partner already sits beside the first
                    // card, so only its image needs loading.
                    application = ((MiteFenApplication)activity.getApplicationContext());
                    application.displayImage(imgUrl2, img2, true);
                }
            }
            else if (currentMeal != meal) {
                // this is the beginning of a new meal
                // collect the notes of the meal that just ended
                // Scans every note instead of resuming from a saved index, so notes for the ending
                // meal are found wherever they sit in the list.
                LinearLayout notesLinear = mealNotes(position, currentMeal);
                // The ending meal's notes get a row of their own, led by a VerticalTextView header
                // with that meal's name and padded 50 pixels from the left. A meal with no notes
                // adds nothing here.
                if (notesLinear.getChildCount() > 0) {
                    TextView mealTitleRow = new VerticalTextView(activity, null);
                    mealTitleRow.setText(getMealTitle(currentMeal));
                    mealTitleRow.setTextSize(24);
                    mealTitleRow.setBackgroundColor(activity.getResources().getColor(R.color.splash_red));
                    mealTitleRow.setTextColor(activity.getResources().getColor(R.color.white));
                    mealTitleRow.setGravity(Gravity.LEFT);
                    mealTitleRow.setPadding(10,10,10,10);
                    LinearLayout recipeLinear1 = new LinearLayout(activity);
                    recipeLinear1.setOrientation(LinearLayout.HORIZONTAL);
                    recipeLinear1.setGravity(Gravity.CENTER);
                    recipeLinear1.setPadding(50,0,0,0);
                    recipeLinear1.addView(mealTitleRow);
                    recipeLinear1.addView(notesLinear, 255, LinearLayout.LayoutParams.WRAP_CONTENT);
                    verticalRecipesLinear.addView(recipeLinear1);
                }
                // either way we'll display the meal header for this recipe
                TextView mealTitleRow = new TextView(activity);
                cur_meal = getMealTitle(meal);
                mealTitleRow.setText(cur_meal);
                mealTitleRow.setTextSize(24);
                mealTitleRow.setBackgroundColor(activity.getResources().getColor(R.color.splash_red));
                mealTitleRow.setTextColor(activity.getResources().getColor(R.color.white));
                mealTitleRow.setGravity(Gravity.LEFT);
                mealTitleRow.setPadding(10, 10, 10, 10);
                // put the first card in a new layout
                LinearLayout recipeLinear1 = new LinearLayout(activity);
                recipeLinear1.setOrientation(LinearLayout.HORIZONTAL);
                recipeLinear1.setGravity(Gravity.CENTER);
                recipeImgAndTitle = new LinearLayout(activity);
                recipeImgAndTitle.setOrientation(LinearLayout.VERTICAL);
                recipeImgAndTitle.addView(img, 250, 250);
                recipeImgAndTitle.addView(recipeTitle);
                recipeLinear1.addView(recipeImgAndTitle);
                // is there a second recipe?
                if (nextIndex != amountOfRecipes) {
                    // In this path the partner joins the first card's row without its meal being
                    // compared.
                    img2.setScaleType(ImageView.ScaleType.FIT_XY);
                    img2.setAdjustViewBounds(true);
                    if (isPrivate2) {
                        img2.setVisibility(View.INVISIBLE);
                        recipeTitle2.setText(R.string.private_recipe);
                    } else {
                        img2.setVisibility(View.VISIBLE);
                        img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SearchResults act = (SearchResults) activity;
                                act.startGetRecipe(list_of_dayitems.get(position).recipes.get(nextIndex).RecipeID, position);
                            }
                        });
                        recipeTitle2.setVisibility(TextView.VISIBLE);
                    }
                    recipeImgAndTitle = new LinearLayout(activity);
                    recipeImgAndTitle.setOrientation(LinearLayout.VERTICAL);
                    recipeImgAndTitle.setPadding(10,0,0,0);
                    recipeImgAndTitle.addView(img2, 250, 250);
                    recipeImgAndTitle.addView(recipeTitle2);
                    recipeLinear1.addView(recipeImgAndTitle);
                }
                // either way we add the new meal header and these recipes
                verticalRecipesLinear.addView(mealTitleRow);
                verticalRecipesLinear.addView(recipeLinear1);
                // load the image for the first recipe
                MiteFenApplication application = ((MiteFenApplication)activity.getApplicationContext());
                application.displayImage(imgUrl, img, true);
                // and the second if it's there
                if (nextIndex != amountOfRecipes) {
                    application = ((MiteFenApplication)activity.getApplicationContext());
                    application.displayImage(imgUrl2, img2, true);
                }
                // currentMeal changes only now, because mealNotes above needed the meal that was
                // ending.
                currentMeal = meal;
            } else {
                // Meal is the same as currentMeal
                LinearLayout recipeLinear1 = new LinearLayout(activity);
                recipeLinear1.setOrientation(LinearLayout.HORIZONTAL);
                recipeLinear1.setGravity(Gravity.CENTER);
                TextView recipeTitleRow = new TextView(activity);
                recipeTitleRow.setBackgroundColor(activity.getResources().getColor(R.color.black));
                recipeTitleRow.setTextColor(activity.getResources().getColor(R.color.white));
                recipeTitleRow.setText(list_of_dayitems.get(position).recipes.get(i).Title);
                recipeTitleRow.setGravity(Gravity.CENTER);

                recipeImgAndTitle = new LinearLayout(activity);
                recipeImgAndTitle.setOrientation(LinearLayout.VERTICAL);
                recipeImgAndTitle.addView(img, 250, 250);
                // Top padding of 10 separates this row from the card row above, because a
                // continuing meal has no header between them.
                recipeImgAndTitle.setPadding(0, 10, 0, 0);
                recipeImgAndTitle.addView(recipeTitleRow);
                recipeLinear1.addView(recipeImgAndTitle);

                if (nextIndex != amountOfRecipes) {
                    // there is a second recipe to show
                    img2.setScaleType(ImageView.ScaleType.FIT_XY);
                    img2.setAdjustViewBounds(true);
                    if (isPrivate2) {
                        img2.setVisibility(View.INVISIBLE);
                        recipeTitle2.setVisibility(TextView.INVISIBLE);
                    } else {
                        img2.setVisibility(View.VISIBLE);
                        img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SearchResults act = (SearchResults) activity;
                                act.startGetRecipe(list_of_dayitems.get(position).recipes.get(nextIndex).RecipeID, position);
                            }
                        });
                        recipeTitle2.setVisibility(TextView.VISIBLE);
                    }
                    recipeImgAndTitle = new LinearLayout(activity);
                    recipeImgAndTitle.setOrientation(LinearLayout.VERTICAL);
                    recipeImgAndTitle.setPadding(10, 10, 0, 0);
                    recipeImgAndTitle.addView(img2, 250, 250);
                    recipeImgAndTitle.addView(recipeTitle2);
                    recipeLinear1.addView(recipeImgAndTitle);
                } else {
                    // A lone card at the end of the day gets the current meal's notes in its empty
                    // second column, for example the card at index 4 when there are 5 recipes.
                    if (amountOfRecipes-1 == index) {
                        // last recipe of the day: show the notes of the current meal in the second column
                        LinearLayout notesLinear = mealNotes(position, currentMeal);
                        if (notesLinear.getChildCount() > 0) {
                            recipeLinear1.addView(notesLinear, 260, LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                    } else {
                        // invisible placeholder for the empty second column
                        recipeImgAndTitle = new LinearLayout(activity);
                        recipeImgAndTitle.setOrientation(LinearLayout.VERTICAL);
                        recipeImgAndTitle.setPadding(10, 10, 0, 0);
                        recipeImgAndTitle.setVisibility(View.INVISIBLE);
                        ImageView dummyImg = new ImageView(activity);
                        recipeImgAndTitle.addView(dummyImg, 250, 250);
                        recipeLinear1.addView(recipeImgAndTitle);
                    }
                }

                // A pair that continues its meal adds only its card row, with no header.
                verticalRecipesLinear.addView(recipeLinear1);

                MiteFenApplication application = ((MiteFenApplication)activity.getApplicationContext());
                application.displayImage(imgUrl, img, true);
                if (nextIndex != amountOfRecipes) {
                    application = ((MiteFenApplication)activity.getApplicationContext());
                    application.displayImage(imgUrl2, img2, true);
                }

            }
            // after the last pair of recipes, show the notes of the current meal in their own row
            // A pair that continues its meal is the last pair when the count is even. With 4
            // recipes the pairs start at 0 and 2, and 2 equals 4 - 2. With 5 recipes the last start
            // is 4, which the single-card path above handles instead. A pair that began its meal
            // (the first pair, or a new meal) shows them after the day's last pair or single card.
            if (sameMeal ? amountOfRecipes-2 == index : i + 2 >= amountOfRecipes) {
                LinearLayout notesLinear = mealNotes(position, currentMeal);
                if (notesLinear.getChildCount() > 0) {
                    LinearLayout recipeLinear1 = new LinearLayout(activity);
                    recipeLinear1.setOrientation(LinearLayout.HORIZONTAL);
                    recipeLinear1.setGravity(Gravity.CENTER);
                    // Top padding of 10 separates the notes row from the cards above.
                    recipeLinear1.setPadding(0, 10, 0, 0);
                    recipeLinear1.addView(notesLinear, 260, LinearLayout.LayoutParams.WRAP_CONTENT);
                    verticalRecipesLinear.addView(recipeLinear1);
                }
            }
            // two recipes handled, let's loop again if necessary
        }


        // Add the filled-in linear to the image layout so it covers the entire view
        viewHolder.imageLayout.addView(verticalRecipesLinear,
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewHolder.imageLayout.invalidate();

        return view;
    }

    /**
     * Only stores the flag in the public isGridMode field.
     */
    public void setGridMode(boolean mode){
        isGridMode = mode;
    }

    /**
     * A column with one row for each of the day's notes in the given meal.
     */
    private LinearLayout mealNotes(int position, int meal){
        // Scans the whole note list on every call, so a meal's notes are found wherever they sit
        // and come out in list order. When none match, an empty layout is returned, and callers
        // test getChildCount before adding it.
        LinearLayout notesLinear = new LinearLayout(activity);
        notesLinear.setOrientation(LinearLayout.VERTICAL);
        notesLinear.setPadding(10, 0, 0, 0);
        for(int j = 0; j < list_of_dayitems.get(position).notes.size(); j++){
            if (list_of_dayitems.get(position).notes.get(j).Meal == meal){
                TextView notesRow = new TextView(activity);
                notesRow.setText(list_of_dayitems.get(position).notes.get(j).Note);
                // Red background with white text, the same colours as the meal headers.
                notesRow.setBackgroundColor(activity.getResources().getColor(R.color.splash_red));
                notesRow.setTextColor(activity.getResources().getColor(R.color.white));
                notesRow.setGravity(Gravity.CENTER);
                notesLinear.addView(notesRow);
            }
        }
        return notesLinear;
    }

    /**
     * Maps the three meal codes to header labels. Any other code falls back to the generic Meal
     * label.
     */
    private String getMealTitle(int meal){
        String mealTitle;
        switch(meal){
            case BREAKFAST:
                mealTitle = "Breakfast";
                break;
            case LUNCH:
                mealTitle = "Lunch";
                break;
            case DINNER:
                mealTitle = "Dinner";
                break;
            default:
                mealTitle = "Meal";
                break;
        }
        return mealTitle;
    }
}
