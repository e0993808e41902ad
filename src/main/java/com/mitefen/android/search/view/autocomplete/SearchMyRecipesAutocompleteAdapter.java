/*
 * Filters a list of the user's own recipes, held on the device, as the user types, and shows each
 * match with the typed text colored in its title. Two lists are kept: filterableList is the full
 * set that MyRecipesFilter searches, and displayList is what the adapter shows, rewritten by
 * publishResults. performFiltering also saves the constraint on the adapter, so getView can pass
 * it to highlightText. setRecipes swaps in a new full set and reruns the last filter.
 */
package com.mitefen.android.search.view.autocomplete;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.util.ui.Utils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchMyRecipesAutocompleteAdapter extends ArrayAdapter<RecipeDetail> {

    public MyRecipesFilter filter;
    public final Context context;
    /**
     * This is the same list object the caller passed in, so when publishResults clears and refills
     * it, the caller's list changes too.
     */
    public final List<RecipeDetail> displayList;
    /**
     * Starts as a copy of the initial recipes, so clearing displayList never empties the set being
     * searched.
     */
    public List<RecipeDetail> filterableList;
    /**
     * Last constraint seen by performFiltering; when it is null or empty, titles are shown without
     * highlighting.
     */
    public CharSequence constraint;

    public SearchMyRecipesAutocompleteAdapter(final Context context, final List<RecipeDetail> myRecipes) {
        super(context, R.layout.autocomplete_list_item, R.id.title);
        this.context = context;
        displayList = myRecipes;
        filterableList = new ArrayList<>(myRecipes);
    }

    @Override
    public int getCount() {
        if (displayList != null) {
            return displayList.size();
        }
        return 0;
    }

    @Override
    public RecipeDetail getItem(final int position) {
        // There is no bounds check, so an index outside displayList throws.
        return displayList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return displayList.get(position).id;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.autocomplete_list_item, parent, false);
        }

        ViewHolder holder = (ViewHolder)view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        final RecipeDetail recipe = displayList.get(position);
        Utils.setTextAndVisibility(holder.title, TextUtils.isEmpty(constraint) ? recipe.getTitle() : highlightText(constraint.toString(), recipe.getTitle()), View.GONE);
        Utils.load(holder.icon, recipe.getThumbnailPhoto(), null);

        return view;
    }

    /**
     * Colors every occurrence of filter in text. Matching runs on a lower-case form of text with
     * accents stripped (NFD, then combining marks removed), and the indices found there are
     * applied to the original text. Example: filter "ca" with text "Café Cake" normalizes to "cafe
     * cake"; spans cover 0-2 and 5-7, then indexOf returns -1 and the loop ends.
     */
    public final CharSequence highlightText(final String filter, final String text) {
        if (!TextUtils.isEmpty(filter)) {
            String normalized = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
            int start = normalized.indexOf(filter.toLowerCase());
            if (start < 0) {
                //if we couldn't find the full term we're searching for, no chance to highlight anything
                return text;
            } else {
                final Spannable highlightedSpan = new SpannableString(text);
                while (start >= 0) {
                    // Both ends are clamped to text.length(), so a span never runs past the
                    // original string when the normalized form is shorter.
                    final int spanStart = Math.min(start, text.length());
                    final int spanEnd = Math.min(start + filter.length(), text.length());
                    highlightedSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.big_oven_red)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The search resumes at spanEnd, so colored spans never overlap.
                    start = normalized.indexOf(filter.toLowerCase(), spanEnd);
                }
                return highlightedSpan;
            }
        }
        return text;
    }

    @Override
    public Filter getFilter() {

        if (filter == null) {
            filter = new MyRecipesFilter();
        }
        return filter;
    }

    /**
     * Replaces the set being searched and refilters with the saved constraint, so the shown list
     * still matches what was typed.
     */
    public void setRecipes(final ArrayList<RecipeDetail> recipes) {
        filterableList = recipes;
        getFilter().filter(constraint);
    }

    public static class ViewHolder {

        public final TextView title;
        public final ImageView icon;

        public ViewHolder(final View view) {
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
        }
    }

    public class MyRecipesFilter extends Filter {

        private MyRecipesFilter() {}

        @Override
        public FilterResults performFiltering(final CharSequence constraint) {
            // Stored here for getView to read; Filter runs this method on a worker thread, while
            // getView reads the field on the UI thread.
            SearchMyRecipesAutocompleteAdapter.this.constraint = constraint;
            final FilterResults filterResults = new FilterResults();
            // An empty constraint leaves count at 0, so publishResults clears displayList and
            // nothing is shown.
            if (!TextUtils.isEmpty(constraint)) {
                final ArrayList<RecipeDetail> filteredRecipes = new ArrayList<>();
                // Every title in filterableList is tested, ignoring case: "pie" matches "Apple
                // Pie" but not "Sapient", because no word boundary comes before that "p".
                for (final RecipeDetail recipeDetail : filterableList) {
                    // the typed text is matched literally, at the start of a word
                    if (recipeDetail.getTitle().matches(".*\\b(?i:" + Pattern.quote(constraint.toString()) + ").*")) {
                        filteredRecipes.add(recipeDetail);
                    }
                }
                filterResults.count = filteredRecipes.size();
                filterResults.values = filteredRecipes;
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(final CharSequence constraint, final FilterResults results) {
            // displayList is emptied before anything else, so a pass with no matches leaves the
            // list blank and invalidated rather than showing stale rows.
            displayList.clear();
            if (results != null && results.count > 0) {
                //noinspection unchecked
                displayList.addAll((ArrayList<RecipeDetail>)results.values);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
