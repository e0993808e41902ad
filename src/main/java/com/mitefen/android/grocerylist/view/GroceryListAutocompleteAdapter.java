/*
 * Supplies rows for an autocomplete dropdown of grocery suggestions, keeping two lists: fullList
 * holds every candidate and resultList holds the rows currently shown. The Filter returned by
 * getFilter picks up to four candidates that have a word starting with the typed text. Its
 * publishResults refills resultList and stores the query in constraint. getView then draws each
 * row from resultList, colouring query matches in the title through highlightText, loading a 40dp
 * icon and recording an impression for advertisement rows. setList swaps in new candidates, which
 * appear only after the next filtering pass.
 */
package com.mitefen.android.grocerylist.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.grocerylist.model.api.AutocompleteSuggestion;
import com.mitefen.android.util.ui.Photo;
import com.mitefen.android.util.ui.Utils;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backs an autocomplete view with grocery list suggestions
 */

public class GroceryListAutocompleteAdapter  extends ArrayAdapter<AutocompleteSuggestion> {
    public final Context context;
    /**
     * Icon width and height in pixels, converted from 40dp once so that every bind requests the
     * same image size.
     */
    public final int imageDimens;
    /**
     * Every candidate the filter searches; setList replaces it as a whole rather than editing it.
     */
    public ArrayList<AutocompleteSuggestion> fullList;
    /**
     * Holds the caller's own list object, not a copy, so when publishResults clears and refills
     * it, the list the caller passed in changes too.
     */
    public final ArrayList<AutocompleteSuggestion> resultList;
    /**
     * Last query published by the filter, which getView uses for highlighting; it is null until
     * the first filtering pass.
     */
    public CharSequence constraint;

    public GroceryListAutocompleteAdapter(Context context, ArrayList<AutocompleteSuggestion> resultList) {
        super(context, R.layout.autocomplete_list_item, R.id.nameText);
        this.resultList = resultList;
        // Starts with every supplied suggestion as a candidate, copied so that later clearing of
        // resultList leaves it intact.
        this.fullList = new ArrayList<>(resultList);
        imageDimens = Utils.convertDpToPixel(MiteFenApplication.getINSTANCE(), 40f);
        this.context = context;
    }

    @Override
    public int getCount() {
        return resultList != null ? resultList.size() : 0;
    }

    @Nullable
    @Override
    public AutocompleteSuggestion getItem(int i) {
        // An out-of-range position gives null instead of throwing.
        if ((i >= resultList.size()) || (i < 0)) return null;
        return resultList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Out-of-range positions and suggestions without an id both report id 0.
        if ((i < resultList.size()) && (i >= 0) && (resultList.get(i) != null) && (resultList.get(i).getId() != null)) {
            return resultList.get(i).getId();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View view, @NonNull ViewGroup viewGroup) {
        if ((position < 0) || (position > resultList.size())) return view;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.autocomplete_list_item, viewGroup, false);
            view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        }

        // The holder is cached in the view tag, so a recycled row skips the findViewById lookups.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        AutocompleteSuggestion suggestion = resultList.get(position);
        holder.title.setText(highlightText(constraint, suggestion.getName()));

        Photo image = suggestion.getImage(imageDimens, imageDimens);
        if (image != null) {
            holder.icon.setVisibility(View.VISIBLE);
            Utils.load(holder.icon, image, null);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned whether or
            // not a row has an image.
            holder.icon.setVisibility(View.INVISIBLE);
        }

        // Log ad impression every time its view is displayed
        if (suggestion instanceof NativeAdvertisement) {
            NativeCustomFormatAd ad = ((NativeAdvertisement) suggestion).getCustomTemplateAd();
            if (ad != null) {
                ad.recordImpression();
            }
        }

        return view;
    }

    /**
     * Colours every occurrence of the query in title. Matching runs on a lower-cased copy with
     * accents stripped, so the query "cafe" highlights "Café". The query itself is lower-cased
     * before the search.
     */
    public final SpannableString highlightText(final CharSequence constraint, String title) {
        // A null or empty query returns the title unstyled.
        if (!TextUtils.isEmpty(constraint)) {
            String norm = Normalizer.normalize(title, Normalizer.Form.NFD);
            norm = norm.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
            norm = norm.toLowerCase();
            // Offsets found in the normalized copy are applied directly to title; for "Café" the
            // copy is "cafe", so the query "caf" marks offsets 0 to 3 of the original.
            int startPos = norm.indexOf(constraint.toString().toLowerCase());

            if (startPos < 0) {
                return new SpannableString(title);
            } else {
                SpannableString highlighted = new SpannableString(title);
                while (startPos >= 0) {
                    // Offsets are clamped to title's length, and the loop stops once a clamped
                    // range is empty, so a span never runs past the end of title.
                    startPos = Math.min(startPos, title.length());
                    int endPos = Math.min(startPos + constraint.length(), title.length());
                    if (startPos == endPos) break;
                    highlighted.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.big_oven_red)),
                            startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Each new search starts at endPos, so matches never overlap: the query "aa"
                    // in "aaaa" colours 0 to 2 and then 2 to 4.
                    startPos = norm.indexOf(constraint.toString().toLowerCase(), endPos);
                }
                return highlighted;
            }
        } else {
            return new SpannableString(title);
        }
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread and reads only fullList, leaving resultList
                // to publishResults.
                FilterResults queryResults = new FilterResults();
                // Quoting makes any regex characters in the query literal, and \b anchors the
                // match to the start of a word: "mil" matches "Whole milk" but not "Family".
                Pattern pattern = Pattern.compile(String.format("\\b%1$s", Pattern.quote(String.valueOf(constraint))),
                        Pattern.CASE_INSENSITIVE);
                ArrayList<AutocompleteSuggestion> tempList = new ArrayList<>();
                if(!TextUtils.isEmpty(constraint)) {
                    for (AutocompleteSuggestion suggestion : fullList) {
                        Matcher m = pattern.matcher(suggestion.getName());
                        if (!m.find()) continue;
                        tempList.add(suggestion);
                        // Stops after four matches, which are taken in fullList order.
                        if (tempList.size() == 4) break;
                    }
                    queryResults.values = tempList;
                    queryResults.count = tempList.size();
                } else {
                    // An empty query yields a copy of every candidate.
                    queryResults.values = new ArrayList<>(fullList);
                    queryResults.count = fullList.size();
                }

                return queryResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. The query is stored before the notification so that the
                // redraw highlights against it.
                GroceryListAutocompleteAdapter.this.constraint = constraint;
                resultList.clear();
                if ((results != null) && (results.count > 0)) {
                    resultList.addAll((ArrayList<AutocompleteSuggestion>)results.values);
                    notifyDataSetChanged();
                } else {
                    // With no matches, resultList stays empty and the list is invalidated rather
                    // than just marked as changed.
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    public void setList(ArrayList<AutocompleteSuggestion> suggestions) {
        // Only the candidates change; resultList keeps its rows until the filter runs again.
        fullList = new ArrayList<>(suggestions);
        notifyDataSetInvalidated();
    }

    /**
     * Caches a row's title, icon and divider views so that each inflated row looks them up only
     * once.
     */
    public static class ViewHolder {
        public final TextView title;
        public final ImageView icon;
        public final View divider;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.nameText);
            icon = (ImageView) view.findViewById(R.id.icon);
            divider = view.findViewById(R.id.divider);
        }
    }
}
