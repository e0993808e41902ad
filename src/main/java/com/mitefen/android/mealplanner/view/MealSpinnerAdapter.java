/*
 * Feeds a spinner from an Integer array of meal ids, drawing each entry as a row with a localized
 * name and a colored indicator. getView delegates to getDropDownView, so the collapsed spinner and
 * the open list share one inflated layout, and a view holder kept in each view's tag saves
 * repeated lookups. getMealString turns an id into its label. The indicator drawables are loaded
 * once, when the class is first loaded, from the application instance.
 */
package com.mitefen.android.mealplanner.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;

/**
 * Adapter for displaying meals in a dropdown
 */
class MealSpinnerAdapter implements SpinnerAdapter {


    /**
     * Holds a row's two child views, so findViewById runs once for each inflated view rather than
     * on every bind.
     */
    public static class MealViewHolder {
        public final View mealIndicatorView;
        public final TextView mealNameTextView;


        public MealViewHolder(View rootView) {
            mealIndicatorView = rootView.findViewById(R.id.meal_planner_meal_indicator);
            mealNameTextView = rootView.findViewById(R.id.meal_planner_meal_name);
        }
    }

    /**
     * Resolved once at class load through getINSTANCE, and shared by every row that shows the same
     * meal kind.
     */
    public static final Drawable BREAKFAST_INDICATOR = ContextCompat.getDrawable(
            MiteFenApplication.getINSTANCE(), R.drawable.blue_circle);
    public static final Drawable LUNCH_INDICATOR = ContextCompat.getDrawable(
            MiteFenApplication.getINSTANCE(), R.drawable.yellow_circle);
    public static final Drawable DINNER_INDICATOR = ContextCompat.getDrawable(
            MiteFenApplication.getINSTANCE(), R.drawable.meal_plan_red_circle);
    public static final Drawable OTHER_INDICATOR = ContextCompat.getDrawable(
            MiteFenApplication.getINSTANCE(), R.drawable.dark_blue_circle);

    final public Context context;
    /**
     * Meal ids in display order, so position n shows meals[n]. A null array is treated as empty by
     * getCount and isEmpty.
     */
    final public Integer[] meals;

    public MealSpinnerAdapter(Context context, Integer[] meals) {
        this.context = context;
        this.meals = meals;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parentView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.meal_planner_meal_spinner_list_item, parentView, false);
        }

        // A recycled view already carries its holder in its tag. A freshly inflated one has none,
        // so a holder is built and attached here.
        MealViewHolder holder = (MealViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new MealViewHolder(convertView);
            convertView.setTag(holder);
        }

        // The Integer is unboxed here, so every entry in meals must be non-null.
        final int mealId = meals[position];
        holder.mealNameTextView.setText(getMealString(convertView.getContext(), mealId));

        // 1 = breakfast, 3 = lunch, 5 = dinner; everything else shares one indicator
        switch(mealId) {
            case 1:
                holder.mealIndicatorView.setBackground(BREAKFAST_INDICATOR);
                break;
            case 3:
                holder.mealIndicatorView.setBackground(LUNCH_INDICATOR);
                break;
            case 5:
                holder.mealIndicatorView.setBackground(DINNER_INDICATOR);
                break;
            default:
                holder.mealIndicatorView.setBackground(OTHER_INDICATOR);
                break;
        }

        return convertView;
    }

    /**
     * Ids 1 to 6 map to named meals; for example, 4 gives afternoon_snack. Any other id, including
     * 0 or a negative one, falls back to the "other" string.
     */
    static public String getMealString(Context context, int mealId) {
        switch(mealId) {
            case 1:
                return context.getString(R.string.breakfast);
            case 2:
                return context.getString(R.string.brunch);
            case 3:
                return context.getString(R.string.lunch);
            case 4:
                return context.getString(R.string.afternoon_snack);
            case 5:
                return context.getString(R.string.dinner);
            case 6:
                return context.getString(R.string.late_night_snack);
            default:
                return context.getString(R.string.other);

        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        // A null array yields zero rows, so the spinner renders empty instead of indexing into
        // null.
        return meals == null ? 0 : meals.length;
    }

    @Override
    public Integer getItem(int position) {
        return meals[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id stays the same only while the meals
        // array keeps its order.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The selected item is shown with the same view as the dropdown entries.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mealSpinnerDropdownView = getDropDownView(position, convertView, parent);

        MealViewHolder holder = (MealViewHolder) mealSpinnerDropdownView.getTag();
        return mealSpinnerDropdownView;
    }

    @Override
    public int getItemViewType(int position) {
        // There is one row layout, so every position reports type 0, which matches the single type
        // counted by getViewTypeCount.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return meals == null || meals.length == 0;
    }

}
