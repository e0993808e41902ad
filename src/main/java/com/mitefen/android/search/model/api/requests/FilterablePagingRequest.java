/*
 * Builds the parameter map for a recipe search from filter state, and carries that state across
 * Parcel boundaries. Callers fill the keyword, ingredient and category sets and the
 * nutrition-filter lists through the add, remove and clear methods. getParameters starts from the
 * paging parameters, then copies the query of an optional starting Uri, then the filter and user
 * fields, then the joined sets, so a later step overwrites an earlier value for the same key. The
 * same filter state decides whether the request is limited access and whether native ads are
 * allowed. The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.mitefen.android.search.model.api.requests;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.mitefen.android.R;
import com.mitefen.android.advertising.NativeTargetable;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.util.MiteFenAccountUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * A Paging Request with added filter support used for assembling search queries.
 */
@SuppressWarnings("WeakerAccess")
public class FilterablePagingRequest extends PagingRequest implements NativeTargetable {
    /**
     * Each nutrition filter name becomes a parameter key, valued "1" when included and "0" when
     * excluded; lists keep duplicates, but the map collapses them.
     */
    public ArrayList<String> includedNutritionFilters = new ArrayList<>();
    public ArrayList<String> excludedNutritionFilters = new ArrayList<>();
    /**
     * Sets collapse duplicates; keywords and ingredients are stored trimmed, so " egg" and "egg"
     * are one entry.
     */
    public HashSet<String> keywords = new HashSet<>();
    public HashSet<String> titleKeywords = new HashSet<>();
    public HashSet<String> includedIngredients = new HashSet<>();
    public HashSet<String> excludedIngredients = new HashSet<>();
    public HashSet<String> categories = new HashSet<>();

    //these are values that we will place in as parameters for a given request
    public Uri initSearchUrl;
    /**
     * When non-empty, this takes precedence over the title that getTitle would otherwise compute.
     */
    public String title;
    /**
     * Zero means unset; a non-zero id takes precedence over userName in getParameters.
     */
    public int userId;
    public String userName;
    /**
     * "coll" and "myrecipes" get special handling in getParameters, getTitle and
     * getAreNativeAdsSupported.
     */
    public String filter;

    /**
     * Every public constructor passes a null title and "recipes" as the url; the superclass
     * constructor picks the page size from the tablet flag.
     */
    public FilterablePagingRequest() {
        super(null, "recipes");
    }

    public FilterablePagingRequest(String filter) {
        super(null, "recipes");
        this.filter = filter;
    }

    public FilterablePagingRequest(Uri initSearchUrl) {
        super(null, "recipes");
        this.initSearchUrl = initSearchUrl;
    }

    @Override
    public boolean getAreNativeAdsSupported() {
        // Ads are allowed only for an unlimited request with no positive user id, no user name and
        // a filter other than "myrecipes".
        return !isLimitedAccess() && userId <= 0 && TextUtils.isEmpty(userName)
                && !"myrecipes".equals(filter);
    }

    @Override
    public boolean isLimitedAccess() {
        // Each feature check is paired with whether this request uses that feature; && binds
        // tighter than ||, so either pair, or the superclass result, makes the request limited.
        boolean shouldAllowDietaryRestrictionsSearch =
                MiteFenAccountUtils
                        .isAuthorizedForFeatureAccess("dietary_restrictions_search_requirement");
        boolean shouldAllowExcludedIngredientsSearch =
                MiteFenAccountUtils
                        .isAuthorizedForFeatureAccess("exclude_ingredients_search_requirement");

        return shouldAllowDietaryRestrictionsSearch && hasDietaryRestrictions()
                || shouldAllowExcludedIngredientsSearch && hasExcludedIngredients() || super.isLimitedAccess();
    }

    @Override
    public String requiredUserLevelForUnlimitedAccess() {
        // Only the feature keys for filters actually in use are collected, so the list holds zero,
        // one or two keys.
        ArrayList<String> unlimitedAccessConstraints = new ArrayList<>(2);
        if (hasDietaryRestrictions()) {
            unlimitedAccessConstraints
                    .add("dietary_restrictions_search_requirement");
        }

        if (hasExcludedIngredients()) {
            unlimitedAccessConstraints
                    .add("exclude_ingredients_search_requirement");
        }

        return MiteFenAccountUtils.getMinimumAuthorizedLevelForFeatureAccess(unlimitedAccessConstraints);
    }

    /**
     * Null or empty input is ignored; values are not trimmed, and duplicates are kept because this
     * is a list.
     */
    public void addIncludedNutritionFilter(String nutritionFilter) {
        if (TextUtils.isEmpty(nutritionFilter)) {
            return;
        }

        includedNutritionFilters.add(nutritionFilter);
    }

    public void clearIncludedNutritionFilters() {
        includedNutritionFilters.clear();
    }

    public final boolean hasDietaryRestrictions() {
        return !includedNutritionFilters.isEmpty();
    }

    public void addKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        keywords.add(keyword.trim());
    }

    /**
     * Splits on runs of whitespace: " spicy chili" gives "", "spicy" and "chili", and addKeyword
     * drops the empty leading token.
     */
    public void addKeywords(String words) {
        if (TextUtils.isEmpty(words)) {
            return;
        }

        String[] keywordItems = words.split("\\s+");

        for (String keywordItem : keywordItems) {
            addKeyword(keywordItem);
        }
    }

    public void clearKeywords() {
        keywords.clear();
    }

    public void addCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            return;
        }

        categories.add(category);
    }

    public void clearCategories() {
        categories.clear();
    }

    public int getIncludedIngredientCount() {
        return includedIngredients.size();
    }

    /**
     * Only the ingredient's name is used; a null IngredientInfo throws a NullPointerException
     * before the empty check runs.
     */
    public void addIncludedIngredient(IngredientInfo includedIngredient) {
        addIncludedIngredient(includedIngredient.name);
    }

    public final void addIncludedIngredient(String includedIngredient) {
        if (TextUtils.isEmpty(includedIngredient)) {
            return;
        }

        includedIngredients.add(includedIngredient.trim());
    }

    public boolean hasIncludedIngredients() {
        return !includedIngredients.isEmpty();
    }

    public void removeIncludedIngredient(IngredientInfo includedIngredient) {
        removeIngredient(includedIngredients, includedIngredient.name);
    }

    /**
     * Trims before removing, to match the trimming on add, so " egg " removes the stored "egg".
     */
    public final void removeIngredient(HashSet<String> ingredientsList, String ingredientToRemove) {
        if (TextUtils.isEmpty(ingredientToRemove)) {
            return;
        }

        ingredientsList.remove(ingredientToRemove.trim());
    }

    public void addExcludedIngredient(IngredientInfo excludedIngredient) {
        addExcludedIngredient(excludedIngredient.name);
    }

    public final void addExcludedIngredient(String excludedIngredient) {
        if (TextUtils.isEmpty(excludedIngredient)) {
            return;
        }

        excludedIngredients.add(excludedIngredient.trim());
    }

    public void removeExcludedIngredient(IngredientInfo excludedIngredient) {
        removeIngredient(excludedIngredients, excludedIngredient.name);
    }

    public final boolean hasExcludedIngredients() {
        return !excludedIngredients.isEmpty();
    }

    /**
     * Clears only the advanced filters; keywords, title keywords, filter and user fields stay as
     * they are.
     */
    public void clearAdvancedSearchFilters() {
        excludedNutritionFilters.clear();
        includedNutritionFilters.clear();
        includedIngredients.clear();
        excludedIngredients.clear();
        categories.clear();
    }

    public void setSearchFilter(String filter) {
        this.filter = filter;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> params = super.getParameters();

        // Copies every query parameter of the starting Uri, renaming keyword to any_kw and title
        // to title_kw; getQueryParameter returns the first value of a repeated key, and later
        // steps may overwrite these entries.
        if (initSearchUrl != null) {
            for (String key : initSearchUrl.getQueryParameterNames()) {
                String value = initSearchUrl.getQueryParameter(key);
                String paramKey;
                switch (key) {
                    case "keyword":
                        paramKey = "any_kw";
                        break;
                    case "title":
                        paramKey = "title_kw";
                        break;
                    default:
                        paramKey = key;
                }

                params.put(paramKey, value);
            }
        }

        if (!TextUtils.isEmpty(filter)) {
            params.put("filter", filter);

            // Any filter other than "coll" also sends the user id stored in preferences.
            if (!"coll".equals(filter)) {
                params.put("userId", Integer.toString(Preferences.INSTANCE.getUserId()));
            }
        }

        // An explicit user id replaces the preference id and drops any username copied from the
        // Uri; otherwise a non-empty userName is sent.
        if (userId != 0) {
            params.remove("username");
            params.put("userId", Integer.toString(userId));
        } else if (!TextUtils.isEmpty(userName)) {
            params.put("username", userName);
        }

        // For example, a filter "a" in the included list gives a=1; a name that is in both lists
        // ends as 0, because the excluded loop runs second.
        for (String filter : includedNutritionFilters) {
            params.put(filter, Integer.toString(1));
        }

        for (String filter : excludedNutritionFilters) {
            params.put(filter, Integer.toString(0));
        }

        // An empty set adds nothing, so a value copied from the Uri under the same key survives;
        // item order follows HashSet iteration, not insertion.
        addStringifiedParameter(params, "any_kw", keywords, ' ');
        addStringifiedParameter(params, "title_kw", titleKeywords, ' ');
        addStringifiedParameter(params, "include_primarycat", categories, ',');
        addStringifiedParameter(params, "include_ing", includedIngredients, ',');
        addStringifiedParameter(params, "exclude_ing", excludedIngredients, ',');

        return params;
    }

    public final void addStringifiedParameter(HashMap<String, String> parameters, String parameterKey,
                                              HashSet<String> listOfParamsToStringify, char delimiter) {
        String extracted = stringifyList(listOfParamsToStringify, delimiter);
        if (!TextUtils.isEmpty(extracted)) {
            parameters.put(parameterKey, extracted);
        }
    }

    public String getIncludedIngredientsString() {
        return stringifyList(includedIngredients, ',');
    }

    @Override
    public Map<String, String> getCustomAdTargeting() {
        Map<String, String> customTargeting = new HashMap<>();
        // Keywords and title keywords are merged without duplicates and joined with spaces;
        // "searchTerms" is "" when both sets are empty.
        HashSet<String> searchTerms = new HashSet<>(keywords);
        searchTerms.addAll(titleKeywords);
        customTargeting.put("searchTerms", stringifyList(searchTerms, ' ').trim());
        return customTargeting;
    }

    /**
     * Puts the delimiter only between items: {"egg","milk"} with ',' gives "egg,milk" or
     * "milk,egg", depending on hash order. Null or empty input gives "".
     */
    public final String stringifyList(HashSet<String> ltr, char delimiter) {
        if (ltr == null || ltr.isEmpty()) {
            return "";
        }

        StringBuilder results = new StringBuilder();

        int i = 0;
        for (String s : ltr) {
            results.append(s);

            if (i < ltr.size() - 1) {
                results.append(delimiter);
            }

            i++;
        }

        return results.toString();
    }

    @Override
    public String getUrl() {
        return "recipes";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        // An explicit title wins; otherwise the "coll" filter gets the collection string, and
        // every other case gets the generic search title.
        if (!TextUtils.isEmpty(title)) {
            return title;
        }

        String resultsTitle;
        if (TextUtils.isEmpty(filter)) {
            resultsTitle = MiteFenApplication.getINSTANCE().getString(R.string.search_title);
        } else {
            switch (filter) {
                case "coll":
                    resultsTitle = MiteFenApplication.getINSTANCE().getString(R.string.search_collection);
                    break;
                default:
                    resultsTitle = MiteFenApplication.getINSTANCE().getString(R.string.search_title);
            }
        }

        return resultsTitle;
    }

    public String getAnalyticsSearchTerm() {
        // Falls back to titleKeywords only when keywords is null; an empty keywords set yields "".
        return stringifyList(keywords == null ? titleKeywords : keywords, ' ');
    }

    public static final Creator<FilterablePagingRequest> CREATOR = new Creator<FilterablePagingRequest>() {
        @Override
        public FilterablePagingRequest createFromParcel(Parcel source) {
            return new FilterablePagingRequest(source);
        }

        @Override
        public FilterablePagingRequest[] newArray(int size) {
            return new FilterablePagingRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Superclass fields come first, then these fields in the same order writeToParcel writes them;
     * sets are rebuilt from the string arrays.
     */
    public FilterablePagingRequest(Parcel in) {
        super(in);

        userId = in.readInt();
        userName = in.readString();
        filter = in.readString();
        includedNutritionFilters = in.createStringArrayList();
        excludedNutritionFilters = in.createStringArrayList();
        keywords = new HashSet<>(Arrays.asList(in.createStringArray()));
        titleKeywords = new HashSet<>(Arrays.asList(in.createStringArray()));
        categories = new HashSet<>(Arrays.asList(in.createStringArray()));
        includedIngredients = new HashSet<>(Arrays.asList(in.createStringArray()));
        excludedIngredients = new HashSet<>(Arrays.asList(in.createStringArray()));
        String initSearchUrlString = in.readString();
        initSearchUrl = initSearchUrlString != null ? Uri.parse(initSearchUrlString) : null;
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(filter);
        dest.writeStringList(includedNutritionFilters);
        dest.writeStringList(excludedNutritionFilters);
        // Sets are flattened to arrays; their order is lost, which does not matter for sets.
        dest.writeStringArray(keywords.toArray(new String[keywords.size()]));
        dest.writeStringArray(titleKeywords.toArray(new String[titleKeywords.size()]));
        dest.writeStringArray(categories.toArray(new String[categories.size()]));
        dest.writeStringArray(includedIngredients.toArray(new String[includedIngredients.size()]));
        dest.writeStringArray(excludedIngredients.toArray(new String[excludedIngredients.size()]));
        // A null Uri is written as a null string, and the Parcel constructor turns it back into
        // null.
        dest.writeString(initSearchUrl != null ? initSearchUrl.toString() : null);
        dest.writeString(title);
    }
}
