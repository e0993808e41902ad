/*
 * Builds each row of a day-by-day meal list: a "Day N" title over that day's recipes and notes,
 * grouped into breakfast, lunch and dinner sections. getView walks one DayItem's slot lists once
 * and sends each recipe card or note block to one of three containers by its Meal code (1, 3 or
 * 5). It then stacks the non-empty containers in that fixed order, each under a header from
 * getMealTitle. Tablets get column grids with fixed-size images and horizontal headers, while
 * phones get full-width vertical stacks with a rotated side label. Tapping a public recipe image
 * starts a GetRecipe task on the hosting MenuDetailActivity.
 */
package com.mitefen.android.adapters;

import android.app.Activity;
import android.content.Context;
import androidx.gridlayout.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitefen.android.MenuDetailActivity;
import com.mitefen.android.R;
import com.mitefen.android.tasks.GetRecipe;
import com.mitefen.android.utilities.Utils;
import com.mitefen.android.widgets.TrimmableNetworkImageView;
import com.mitefen.android.widgets.VerticalTextView;

import java.util.ArrayList;

/**
 * Every row's content is rebuilt on every bind, so the ViewHolder is the only per-row state kept
 * across recycling; the image size fields are rewritten at the start of each getView call.
 */
public class MenuDetailListAdapter extends ArrayAdapter<MenuDetailActivity.DayItem> {
    private Activity mActivity;
    /**
     * The same list is handed to the superclass, so the count and positions follow it; getView
     * reads each DayItem's recipes and notes from it by position.
     */
    private ArrayList<MenuDetailActivity.DayItem> mListOfDayItems;
    private int mResourceId;
    /**
     * Density value compared with mDensityDpi to pick the smaller phone image size.
     */
    private final int MDPI = 160;
    private final int mNotePadding = 20;
    private boolean mIsTablet;
    private int mNumColumns;
    /**
     * Set on each bind from mIsTablet and density: 250 on tablets, 200 on 160 dpi phones and 375
     * on other phones. On tablets the width sizes both image cells and note blocks.
     */
    private int mImageWidth;
    private int mImageHeight;
    private int mDensityDpi;

    private static final String BASE_IMAGE_URL = "http://mda.recipes.example/pics/rs/200/";

    public MenuDetailListAdapter(MenuDetailActivity activity, int resourceId, ArrayList<MenuDetailActivity.DayItem> results, boolean isTablet, int numColumns) {
        super(activity, resourceId, results);
        this.mListOfDayItems = results;
        this.mResourceId = resourceId;
        this.mActivity = activity;
        this.mIsTablet = isTablet;
        this.mNumColumns = numColumns;
        // Computed once per adapter and reused by every getView call.
        this.mDensityDpi = Utils.calculateDPI(mActivity.getApplicationContext());
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(mResourceId, parent, false);
            holder = new ViewHolder();
            holder.dayTitle = (TextView) view.findViewById(R.id.day_title);
            holder.recipeLayout = (RelativeLayout) view.findViewById(R.id.recipe_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // A recycled row still holds the tree appended at the end of its previous bind.
            // Clearing it first leaves only this day's content.
            holder.recipeLayout.removeAllViewsInLayout();
        }

        final int day = mListOfDayItems.get(position).day;
        holder.dayTitle.setText("Day " + day);
        // The title style is applied again on every bind, so recycled rows look the same as
        // freshly inflated ones.
        holder.dayTitle.setTextColor(mActivity.getResources().getColor(R.color.black));
        holder.dayTitle.setTextSize(20);
        holder.dayTitle.setVisibility(View.VISIBLE);
        // A fresh outer container is made on each bind; it collects the meal sections at the end
        // and is then attached to recipeLayout.
        LinearLayout verticalRecipesLinear = new LinearLayout(mActivity);
        verticalRecipesLinear.setOrientation(LinearLayout.VERTICAL);
        verticalRecipesLinear.setGravity(Gravity.CENTER);

        // Depending on mIsTablet, only the three grids or only the three linear layouts are
        // created; the other three stay null and are not touched on that path.
        GridLayout breakfastGrid = null;
        GridLayout lunchGrid = null;
        GridLayout dinnerGrid = null;

        LinearLayout breakfastLinear = null;
        LinearLayout lunchLinear = null;
        LinearLayout dinnerLinear = null;
        if(mIsTablet) {
            breakfastGrid = new GridLayout(mActivity);
            breakfastGrid.setColumnCount(mNumColumns);
            lunchGrid = new GridLayout(mActivity);
            lunchGrid.setColumnCount(mNumColumns);
            dinnerGrid = new GridLayout(mActivity);
            dinnerGrid.setColumnCount(mNumColumns);
            // Fixed tablet cell size; note blocks below use this width plus 20.
            mImageWidth = 250;
            mImageHeight = 250;
        } else {
            breakfastLinear = new LinearLayout(mActivity);
            breakfastLinear.setOrientation(LinearLayout.VERTICAL);
            lunchLinear = new LinearLayout(mActivity);
            lunchLinear.setOrientation(LinearLayout.VERTICAL);
            dinnerLinear = new LinearLayout(mActivity);
            dinnerLinear.setOrientation(LinearLayout.VERTICAL);
            
            // Phones at exactly 160 dpi get 200 px images, and any other density gets 375.
            if(mDensityDpi == MDPI) {
	            mImageWidth = 200;
	            mImageHeight = 200;
            } else {
            	mImageWidth = 375;
	            mImageHeight = 375;
            }
        }

        // The slot count comes from recipes, and notes is read at the same indexes, so it must be
        // at least that long. Each slot i holds either a recipe (recipes[i] non-null) or a note
        // (notes[i]). Example with four slots (recipe meal 1, note meal 1, note meal 1, note meal
        // 3): slot 0 becomes a breakfast card, slots 1 and 2 share one breakfast note block and i
        // jumps to 3, and slot 3 becomes a single lunch note.
        int totalAmount = mListOfDayItems.get(position).recipes.size();
        // Gates the single-note branch; it is cleared after every note pair.
        boolean isNextNoteAdded = false;
        for(int i = 0; i < totalAmount ; i++) {
            // Fetched for each slot but always the same item; it is final so the click listeners
            // can capture it along with index.
            final MenuDetailActivity.DayItem currentItem = mListOfDayItems.get(position);
            final int index = i;
            int nextIndex = i + 1;
            // Created for every slot but only filled and attached when the slot yields a note.
            LinearLayout noteLayout = new LinearLayout(mActivity);
            noteLayout.setOrientation(LinearLayout.VERTICAL);
            noteLayout.setPadding(10, 10, 10, 10);
            LinearLayout recipeImgAndTitle = new LinearLayout(mActivity);
            recipeImgAndTitle.setOrientation(LinearLayout.VERTICAL);
            recipeImgAndTitle.setPadding(10, 10, 10, 10);
            TextView recipeTitle = new TextView(mActivity);
            recipeTitle.setBackgroundColor(mActivity.getResources().getColor(R.color.black));
            recipeTitle.setTextColor(mActivity.getResources().getColor(R.color.white));
            recipeTitle.setGravity(Gravity.CENTER);

            // A non-null recipe takes the slot, and notes is not consulted for this index. A Meal
            // code other than 1, 3 or 5 builds nothing for the slot.
            if(currentItem.recipes.get(index) != null) {
                if(currentItem.recipes.get(index).Meal == 1) {
                    // Breakfast card. The lunch and dinner branches below repeat these steps
                    // exactly, changing only the target container.
                    TrimmableNetworkImageView img = new TrimmableNetworkImageView(mActivity);
                    img.setScaleHeight(true);
                    if(currentItem.recipes.get(index).IsPrivate) {
                        // INVISIBLE still takes part in layout, unlike GONE. The card shows the
                        // private-recipe string in place of a title.
                        img.setVisibility(View.INVISIBLE);
                        recipeTitle.setText(R.string.private_recipe);
                    } else {
                        img.setVisibility(View.VISIBLE);
                        // Can we do this elsewhere?
                        String imageUrl = currentItem.recipes.get(index).ImageURL120;
                        // Swaps the size segment of the path, so ".../pics/rs/120/a.jpg" becomes
                        // ".../pics/rs/200/a.jpg"; a URL without that segment is used unchanged.
                        // ImageURL120 must be non-null for public recipes.
                        imageUrl = imageUrl.replace("/pics/rs/120/", "/pics/rs/200/");
                        img.setImageUrl(imageUrl, ((MenuDetailActivity) mActivity).getImageLoader());
                        // Only public recipes get a listener. Each tap passes this slot's RecipeID
                        // to a new GetRecipe task.
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	GetRecipe getRecipeTask = new GetRecipe((MenuDetailActivity) mActivity);
	                            getRecipeTask.execute(currentItem.recipes.get(index).RecipeID);
                            }
                        });
                    }
                    // Runs after the privacy check, so public recipes get their Title and private
                    // ones keep the placeholder string.
                    if(!currentItem.recipes.get(index).IsPrivate)
                        recipeTitle.setText(currentItem.recipes.get(index).Title);
                    // Tablet cards put a fixed mImageWidth by mImageHeight image in a grid cell;
                    // phone cards stretch the image to full width and let its height wrap.
                    if(mIsTablet) {
                        recipeImgAndTitle.addView(img, mImageWidth, mImageHeight);
                        recipeImgAndTitle.addView(recipeTitle);
                        breakfastGrid.addView(recipeImgAndTitle);
                    } else {
                        recipeImgAndTitle.addView(img, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        recipeImgAndTitle.addView(recipeTitle);
                        breakfastLinear.addView(recipeImgAndTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                } else if(currentItem.recipes.get(index).Meal == 3) {
                    // Lunch card, built with the same steps as the breakfast card.
                    TrimmableNetworkImageView img = new TrimmableNetworkImageView(mActivity);
                    img.setScaleHeight(true);
                    if(currentItem.recipes.get(index).IsPrivate) {
                        img.setVisibility(View.INVISIBLE);
                        recipeTitle.setText(R.string.private_recipe);
                    } else {
                        img.setVisibility(View.VISIBLE);
                        // Can we do this elsewhere?
                        String imageUrl = currentItem.recipes.get(index).ImageURL120;
                        imageUrl = imageUrl.replace("/pics/rs/120/", "/pics/rs/200/");
                        img.setImageUrl(imageUrl, ((MenuDetailActivity) mActivity).getImageLoader());
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GetRecipe getRecipeTask = new GetRecipe((MenuDetailActivity) mActivity);
                                getRecipeTask.execute(currentItem.recipes.get(index).RecipeID);
                            }
                        });
                    }
                    if(!currentItem.recipes.get(index).IsPrivate)
                        recipeTitle.setText(currentItem.recipes.get(index).Title);
                    if(mIsTablet) {
                        recipeImgAndTitle.addView(img, mImageWidth, mImageHeight);
                        recipeImgAndTitle.addView(recipeTitle);
                        lunchGrid.addView(recipeImgAndTitle);
                    } else {
                        recipeImgAndTitle.addView(img, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        recipeImgAndTitle.addView(recipeTitle);
                        lunchLinear.addView(recipeImgAndTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                } else if(currentItem.recipes.get(index).Meal == 5) {
                    // Dinner card, built with the same steps as the breakfast card.
                    TrimmableNetworkImageView img = new TrimmableNetworkImageView(mActivity);
                    img.setScaleHeight(true);
                    if(currentItem.recipes.get(index).IsPrivate) {
                        img.setVisibility(View.INVISIBLE);
                        recipeTitle.setText(R.string.private_recipe);
                    } else {
                        img.setVisibility(View.VISIBLE);
                        // Can we do this elsewhere?
                        String imageUrl = currentItem.recipes.get(index).ImageURL120;
                        imageUrl = imageUrl.replace("/pics/rs/120/", "/pics/rs/200/");
                        img.setImageUrl(imageUrl, ((MenuDetailActivity) mActivity).getImageLoader());
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GetRecipe getRecipeTask = new GetRecipe((MenuDetailActivity) mActivity);
                                getRecipeTask.execute(currentItem.recipes.get(index).RecipeID);
                            }
                        });
                    }
                    if(!currentItem.recipes.get(index).IsPrivate)
                        recipeTitle.setText(currentItem.recipes.get(index).Title);
                    if(mIsTablet) {
                        recipeImgAndTitle.addView(img, mImageWidth, mImageHeight);
                        recipeImgAndTitle.addView(recipeTitle);
                        dinnerGrid.addView(recipeImgAndTitle);
                    } else {
                        recipeImgAndTitle.addView(img, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        recipeImgAndTitle.addView(recipeTitle);
                        dinnerLinear.addView(recipeImgAndTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                }
            } else if(currentItem.notes.get(index) != null && nextIndex < totalAmount &&  currentItem.notes.get(nextIndex) != null && currentItem.notes.get(index).Meal == currentItem.notes.get(nextIndex).Meal) {
                // Reached only when this slot and the next both hold notes of the same meal. i is
                // advanced past the second note, so both slots are consumed in this
                // branch.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 10 px bottom margin separates the notes stacked in one block; the same params
                // object serves both note views.
                params.setMargins(0, 0, 0, 10);
                // Two consecutive notes of the same meal share one note layout.
                if (currentItem.notes.get(i).Meal == 1 && currentItem.notes.get(i+1).Meal == 1) {
                    // k runs over i and i + 1, the two notes of the pair, in order.
                    for(int k = i; k < i + 2; k++) {
                        TextView noteView = new TextView(mActivity);
                        noteView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
                        noteView.setTextColor(mActivity.getResources().getColor(R.color.white));
                        noteView.setGravity(Gravity.CENTER);
                        noteView.setPadding(10,10,10,10);
                        noteView.setText(currentItem.notes.get(k).Note);
                        noteLayout.addView(noteView, params);
                    }
                    // On tablets the block is 270 px wide for a 250 px image, which matches a
                    // recipe card's image plus its 10 px side paddings.
                    if(mIsTablet)
                        breakfastGrid.addView(noteLayout, mImageWidth + 20, LinearLayout.LayoutParams.WRAP_CONTENT);
                    else
                        breakfastLinear.addView(noteLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else if(currentItem.notes.get(i).Meal == 3 && currentItem.notes.get(i+1).Meal == 3) {
                    for(int k = i; k < i + 2; k++) {
                        TextView noteView = new TextView(mActivity);
                        noteView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
                        noteView.setTextColor(mActivity.getResources().getColor(R.color.white));
                        noteView.setGravity(Gravity.CENTER);
                        noteView.setPadding(10,10,10,10);
                        noteView.setText(currentItem.notes.get(k).Note);
                        noteLayout.addView(noteView, params);
                    }
                    if(mIsTablet)
                        lunchGrid.addView(noteLayout, mImageWidth + 20, LinearLayout.LayoutParams.WRAP_CONTENT);
                    else
                        lunchLinear.addView(noteLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else if(currentItem.notes.get(i).Meal == 5 && currentItem.notes.get(i+1).Meal == 5) {
                    for(int k = i; k < i + 2; k++) {
                        TextView noteView = new TextView(mActivity);
                        noteView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
                        noteView.setTextColor(mActivity.getResources().getColor(R.color.white));
                        noteView.setGravity(Gravity.CENTER);
                        noteView.setPadding(10,10,10,10);
                        noteView.setText(currentItem.notes.get(k).Note);
                        noteLayout.addView(noteView, params);
                    }
                    if(mIsTablet)
                        dinnerGrid.addView(noteLayout, mImageWidth + 20, LinearLayout.LayoutParams.WRAP_CONTENT);
                    else
                        dinnerLinear.addView(noteLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                // Clears the gate so that a following single note is drawn.
                isNextNoteAdded = false;
                // Skip the second note of the pair.
                i++;
            } else if(currentItem.notes.get(index) != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 10);
                // Single note.
                if(!isNextNoteAdded) {
                    TextView noteView = new TextView(mActivity);
                    noteView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
                    noteView.setTextColor(mActivity.getResources().getColor(R.color.white));
                    noteView.setGravity(Gravity.CENTER);
                    noteView.setPadding(10, 10, 10, 10);
                    // Same 1/3/5 routing as for recipes; a note with any other Meal code adds
                    // nothing.
                    if(currentItem.notes.get(i).Meal == 1) {
                        noteView.setText(currentItem.notes.get(i).Note);
                        noteLayout.addView(noteView, params);
                        if(mIsTablet)
                            breakfastGrid.addView(noteLayout, mImageWidth + 20, LinearLayout.LayoutParams.WRAP_CONTENT);
                        else
                            breakfastLinear.addView(noteLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    } else if(currentItem.notes.get(i).Meal == 3) {
                        noteView.setText(currentItem.notes.get(i).Note);
                        noteLayout.addView(noteView, params);
                        if(mIsTablet)
                            lunchGrid.addView(noteLayout, mImageWidth + 20, LinearLayout.LayoutParams.WRAP_CONTENT);
                        else
                            lunchLinear.addView(noteLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    } else if(currentItem.notes.get(i).Meal == 5) {
                        noteView.setText(currentItem.notes.get(i).Note);
                        noteLayout.addView(noteView, params);
                        if(mIsTablet)
                            dinnerGrid.addView(noteLayout, mImageWidth + 20, LinearLayout.LayoutParams.WRAP_CONTENT);
                        else
                            dinnerLinear.addView(noteLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                } else {
                    isNextNoteAdded = false;
                }
            }
        }
        // Sections are added in breakfast, lunch, dinner order whatever the slot order, and a
        // container with no children gets no header and is left out.
        if(mIsTablet) {
            // Grids wrap their content, so a section is as wide as its columns of fixed-size
            // cells.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if(breakfastGrid.getChildCount() > 0) {
                TextView mealTitle = new TextView(mActivity);
                // Header text comes from getMealTitle; the lunch and dinner headers below differ
                // only in meal code and container.
                mealTitle.setText(getMealTitle(1));
                mealTitle.setTextSize(24);
                mealTitle.setBackgroundColor(mActivity.getResources().getColor(R.color.big_oven_red));
                mealTitle.setTextColor(mActivity.getResources().getColor(R.color.white));
                mealTitle.setGravity(Gravity.LEFT);
                mealTitle.setPadding(10,10,10,10);
                verticalRecipesLinear.addView(mealTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                verticalRecipesLinear.addView(breakfastGrid, params);
            }
            if(lunchGrid.getChildCount() > 0) {
                TextView mealTitle = new TextView(mActivity);
                mealTitle.setText(getMealTitle(3));
                mealTitle.setTextSize(24);
                mealTitle.setBackgroundColor(mActivity.getResources().getColor(R.color.big_oven_red));
                mealTitle.setTextColor(mActivity.getResources().getColor(R.color.white));
                mealTitle.setGravity(Gravity.LEFT);
                mealTitle.setPadding(10,10,10,10);
                verticalRecipesLinear.addView(mealTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                verticalRecipesLinear.addView(lunchGrid, params);
            }
            if(dinnerGrid.getChildCount() > 0) {
                TextView mealTitle = new TextView(mActivity);
                mealTitle.setText(getMealTitle(5));
                mealTitle.setTextSize(24);
                mealTitle.setBackgroundColor(mActivity.getResources().getColor(R.color.big_oven_red));
                mealTitle.setTextColor(mActivity.getResources().getColor(R.color.white));
                mealTitle.setGravity(Gravity.LEFT);
                mealTitle.setPadding(10, 10, 10, 10);
                verticalRecipesLinear.addView(mealTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                verticalRecipesLinear.addView(dinnerGrid, params);
            }
        } else {
            // Each phone section gets a 10 px left margin inside the outer container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 0, 0);
            if(breakfastLinear.getChildCount() > 0) {
                // Phone section: a horizontal row with a rotated side label on the left and the
                // meal's vertical stack on the right.
                LinearLayout layoutComplete = new LinearLayout(mActivity);
                layoutComplete.setOrientation(LinearLayout.HORIZONTAL);
                VerticalTextView vertTextView = new VerticalTextView(mActivity);
                vertTextView.setTextColor(mActivity.getResources().getColor(R.color.white));
                vertTextView.setBackgroundColor(mActivity.getResources().getColor(R.color.action_bar_red));
                vertTextView.setPadding(10, 10, 10, 10);
                vertTextView.setGravity(Gravity.CENTER);
                vertTextView.setText(getMealTitle(1));
                vertTextView.setTextSize(18);
                // MATCH_PARENT height stretches the label down the whole section, and 10 px top
                // and bottom margins inset it.
                LinearLayout.LayoutParams paramsComplete = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                paramsComplete.setMargins(0, 10, 0, 10);
                layoutComplete.addView(vertTextView, paramsComplete);
                layoutComplete.addView(breakfastLinear, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                verticalRecipesLinear.addView(layoutComplete, params);
            }
            // Lunch section, built like the breakfast one.
            if(lunchLinear.getChildCount() > 0) {
                LinearLayout layoutComplete = new LinearLayout(mActivity);
                layoutComplete.setOrientation(LinearLayout.HORIZONTAL);
                VerticalTextView vertTextView = new VerticalTextView(mActivity);
                vertTextView.setTextColor(mActivity.getResources().getColor(R.color.white));
                vertTextView.setBackgroundColor(mActivity.getResources().getColor(R.color.action_bar_red));
                vertTextView.setPadding(10, 10, 10, 10);
                vertTextView.setGravity(Gravity.CENTER);
                vertTextView.setText(getMealTitle(3));
                vertTextView.setTextSize(18);
                LinearLayout.LayoutParams paramsComplete = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                paramsComplete.setMargins(0, 10, 0, 10);
                layoutComplete.addView(vertTextView, paramsComplete);
                layoutComplete.addView(lunchLinear, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                verticalRecipesLinear.addView(layoutComplete, params);
            }
            // Dinner section, built like the breakfast one.
            if(dinnerLinear.getChildCount() > 0) {
                LinearLayout layoutComplete = new LinearLayout(mActivity);
                layoutComplete.setOrientation(LinearLayout.HORIZONTAL);
                VerticalTextView vertTextView = new VerticalTextView(mActivity);
                vertTextView.setTextColor(mActivity.getResources().getColor(R.color.white));
                vertTextView.setBackgroundColor(mActivity.getResources().getColor(R.color.action_bar_red));
                vertTextView.setPadding(10, 10, 10, 10);
                vertTextView.setGravity(Gravity.CENTER);
                vertTextView.setText(getMealTitle(5));
                vertTextView.setTextSize(18);
                LinearLayout.LayoutParams paramsComplete = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                paramsComplete.setMargins(0, 10, 0, 10);
                layoutComplete.addView(vertTextView, paramsComplete);
                layoutComplete.addView(dinnerLinear, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                verticalRecipesLinear.addView(layoutComplete, params);
            }
        }
        // Appended last; the recycled-row branch at the top removes it again on the next bind.
        holder.recipeLayout.addView(verticalRecipesLinear, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.recipeLayout.invalidate();
        return view;
    }

    /**
     * Maps the Meal codes used above: 1 is Breakfast, 3 is Lunch and 5 is Dinner, and any other
     * code falls back to "Meal".
     */
    private String getMealTitle(int mealNum) {
        String text = "Meal";
        switch(mealNum) {
            case 1:
                text = "Breakfast";
            break;
            case 3:
                text = "Lunch";
            break;
            case 5:
                text = "Dinner";
            break;
        }
        return text;
    }

    /**
     * Caches the two views found once per inflated row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView dayTitle;
        RelativeLayout recipeLayout;
    }
}
