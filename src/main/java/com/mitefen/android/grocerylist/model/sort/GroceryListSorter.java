/*
 * Groups grocery list items into titled sections and orders both the sections and the items within
 * them. sort is the entry point. sortItemsIntoSections buckets each item under the title
 * getSectionTitle picks for it. GROCERY_LIST_SECTION_COMPARATOR then orders the buckets, and
 * sortSectionItemsAlphabetically sorts each bucket in place and joins them into one flat list. The
 * sections and the flat list hold the same item objects in the same order, and both go into the
 * returned SortedGroceryList.
 */
package com.mitefen.android.grocerylist.model.sort;

import android.text.TextUtils;

import com.mitefen.android.R;
import com.mitefen.android.application.AppDatabase;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.util.list.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroceryListSorter {

    /**
     * Both titles are read from string resources once, when the class is first initialized. The
     * application instance must therefore be reachable by then, and a later language change does
     * not alter these constants.
     */
    public static final String OTHER_SECTION_TITLE =
            MiteFenApplication.getINSTANCE().getString(R.string.other);
    public static final String MARKED_SECTION_TITLE =
            MiteFenApplication.getINSTANCE().getString(R.string.marked_section_title);

    /**
     * Orders items by name without regard to case, and items with a null name come first. Names
     * that are equal apart from case are ordered by a case-sensitive comparison of the first
     * character only. For example, "Apple" vs "apple" compares 'A' (65) with 'a' (97), so "Apple"
     * comes first, while "appLe" vs "apple" both start with 'a' and compare as equal.
     */
    public static final Comparator<GroceryListItem> GROCERY_LIST_ITEM_COMPARATOR = new Comparator<GroceryListItem>() {
        @Override
        public int compare(GroceryListItem lhs, GroceryListItem rhs) {
            // null name -- 0 if both names are null, -1 if lhs name is null, 1 if rhs name is null
            if (lhs.name == null && rhs.name == null) {
                return 0;
            } else if (lhs.name == null) {
                return -1;
            } else if (rhs.name == null) {
                return 1;
            }
            // same name -- compare lettercase if the strings differ in it
            if (lhs.name.equalsIgnoreCase(rhs.name) && !lhs.name.equals(rhs.name)) {
                return lhs.name.substring(0, 1).compareTo(rhs.name.substring(0, 1));
            }
            // regular compare -- ignore lettercase
            return lhs.name.compareToIgnoreCase(rhs.name);
        }
    };

    /**
     * Puts the marked section last and the other section just before it, with all remaining
     * sections in case-insensitive title order. For example, titles Dairy, other, marked and
     * Bakery come out as Bakery, Dairy, other, marked.
     */
    public static final Comparator<Section<GroceryListItem>> GROCERY_LIST_SECTION_COMPARATOR = new Comparator<Section<GroceryListItem>>() {
        @Override
        public int compare(Section<GroceryListItem> lhs, Section<GroceryListItem> rhs) {

            if (lhs.getTitle().equals(MARKED_SECTION_TITLE) &&
                    rhs.getTitle().equals(MARKED_SECTION_TITLE) == false) {
                return 1;
            } else if (lhs.getTitle().equals(MARKED_SECTION_TITLE) == false &&
                    rhs.getTitle().equals(MARKED_SECTION_TITLE)) {
                return -1;
            } else if (lhs.getTitle().equals(OTHER_SECTION_TITLE)) {
                return 1;
            } else if (rhs.getTitle().equals(OTHER_SECTION_TITLE) &&
                    lhs.getTitle().equals(OTHER_SECTION_TITLE) == false) {
                return -1;
            }

            return lhs.getTitle().toString().compareToIgnoreCase(rhs.getTitle().toString());

        }

    };

    /**
     * Buckets the items by sortType, orders the sections, then flattens them. The sections must be
     * sorted before flattening so that the flat list follows the final section order. A null input
     * gives no sections and an empty item list.
     */
    public static SortedGroceryList sort (ArrayList<GroceryListItem> groceryListItems, int sortType) {

        ArrayList<Section<GroceryListItem>> sortedSections = sortItemsIntoSections(groceryListItems, sortType);
        Collections.sort(sortedSections, GROCERY_LIST_SECTION_COMPARATOR);
        ArrayList<GroceryListItem> items = sortSectionItemsAlphabetically(sortedSections);

        return new SortedGroceryList(sortedSections, items);

    }

    /**
     * Checked items always go to the marked section, whatever sortType is. Otherwise sortType 0
     * groups by department and 1 by recipe title. Any other sortType, a missing value or an empty
     * title falls back to the other section.
     */
    public static String getSectionTitle(GroceryListItem item, int sortType) {

        if (item.isChecked) {
            return MARKED_SECTION_TITLE;
        }

        String sectionTitle = null;

        switch(sortType) {

            // Sort by department
            case 0:
                sectionTitle = item.department;
                break;

            // Sort by recipe
            case 1:
                // Uses the attached recipe object when there is one, and queries the database by
                // recipeId only when there is none; a recipeId of 0 means no lookup. Any exception
                // during the lookup yields an empty title, which the check below turns into the
                // other title.
                try {
                    if (item.recipe != null) {
                        sectionTitle = item.recipe.getTitle();
                    } else if (item.recipeId != 0) {
                        // The lookup runs on the calling thread, as part of sorting.
                        AppDatabase db = MiteFenApplication.getINSTANCE().getAppDatabase();
                        sectionTitle = db.recipeDetailsDao().getRecipeDetailById(item.recipeId).getTitle();
                    }
                } catch (Exception e) {
                    sectionTitle = "";
                }
                break;

        }

        if (sectionTitle == null || TextUtils.isEmpty(sectionTitle)) {
            sectionTitle = OTHER_SECTION_TITLE;
        }

        return sectionTitle;

    }

    /**
     * Creates sections in the order their titles are first seen and keeps each item's input order
     * within its section. Titles are matched exactly, so "Produce" and "produce" become two
     * sections. Each item costs one linear scan of the sections found so far.
     */
    public static ArrayList<Section<GroceryListItem>> sortItemsIntoSections(ArrayList<GroceryListItem> groceryListItems, int sortType) {

        if (groceryListItems == null) {
            return new ArrayList<Section<GroceryListItem>>();
        }

        ArrayList<Section<GroceryListItem>> sortedList = new ArrayList<>();

        for (GroceryListItem item : groceryListItems) {

            String sectionTitle = getSectionTitle(item, sortType);

            Section<GroceryListItem> matchingSection = findSection(sortedList, sectionTitle);

            if (matchingSection == null) {
                // We didn't find a matching section, so we have to create one
                matchingSection = addSection(sortedList, sectionTitle);
            }

            matchingSection.getItems().add(item);

        }

        // Add the marked section back in so that it will always appear
        Section<GroceryListItem> markedSection = findSection(sortedList, MARKED_SECTION_TITLE);
        if (markedSection == null) {
            markedSection = addSection(sortedList, MARKED_SECTION_TITLE);
        }

        markedSection.setContentRequiredForDisplay(false);

        return sortedList;

    }

    /**
     * Appends a new empty section to the end of the list and returns it, so the caller can add
     * items to it directly.
     */
    public static Section<GroceryListItem> addSection(ArrayList<Section<GroceryListItem>> sortedList, String sectionTitle) {
        Section<GroceryListItem> newSection = new Section<>(sectionTitle);
        sortedList.add(newSection);
        return newSection;
    }

    /**
     * Returns the first section whose title text equals sectionTitle exactly (case-sensitive), or
     * null when none matches.
     */
    public static Section<GroceryListItem> findSection(ArrayList<Section<GroceryListItem>> sortedList, String sectionTitle) {

        for (Section<GroceryListItem> section : sortedList) {
            if (section.getTitle().toString().equals(sectionTitle)) {
                return section;
            }
        }

        return null;

    }

    /**
     * Sorts each section's own item list in place, so the sections passed in are changed. It then
     * appends the sorted items, section by section, into one new list.
     */
    public static ArrayList<GroceryListItem> sortSectionItemsAlphabetically(ArrayList<Section<GroceryListItem>> groceryListSections) {

        ArrayList<GroceryListItem> sortedItems = new ArrayList<>();

        for (Section<GroceryListItem> section : groceryListSections) {
            Collections.sort(section.getItems(), GROCERY_LIST_ITEM_COMPARATOR);
            sortedItems.addAll(section.getItems());
        }

        return sortedItems;

    }

}
