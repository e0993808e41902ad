package com.mitefen.android.grocerylist.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.application.AppDatabase;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.grocerylist.model.sort.GroceryListSorter;
import com.mitefen.android.grocerylist.model.sort.SortedGroceryList;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.util.list.Section;

import icepick.State;

import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

/**
 *  GroceryListModelFragment
 *
 *  This fragment performs a couple key functions. It interfaces with the changes in the GroceryList data model
 *  and serves as the glue between the underlying backing data and the UI. Its primary function is to sort the
 *  items in the list, which it does based on the current sort order.
 *
 *  This fragment will get info about the changes to the list, find the data, and provide it back
 *  to the listener for presentation.
 */
public class GroceryListModelFragment extends BaseFragment {

    // the sort order is kept with the saved instance state
    @State private int currentSortOrder = 0;
    public GroceryListModelListener listener;
    /**
     * Null until the first broadcast delivers a list, and most methods test for that.
     */
    public SortedGroceryList groceryList;

    // use this lock anytime the grocery list model is accessed; we want to avoid concurrency issues where we are updating
    // the list on the main thread, while simultaneously loading it or adding changes to the backend
    public final Object[] lock = new Object[]{};

    /**
     * Static constructor
     */
    public static GroceryListModelFragment newInstance(int initSortOrder) {
        GroceryListModelFragment fragment = new GroceryListModelFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putInt("SortOrder", initSortOrder);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure the parent activity implements the update listener; if not, complain and die
        try {
            // The activity itself is the listener. It is cleared in onDetach, so every use checks
            // for null.
            listener = (GroceryListModelListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement GroceryListModelListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // grab the initial sort order from arguments
        if (savedInstanceState == null && getArguments() != null) {
            // Read only on first creation, so a sort order restored from saved state is kept.
            currentSortOrder = getArguments().getInt("SortOrder", 0);
        }

        // if its still invalid, reset to the default sort order
        if (currentSortOrder < 0) { currentSortOrder = 0; }
    }

    @Override
    public void onResume() {
        super.onResume();

        // when this fragment resumes, register the receiver to listen for any broadcasts from the model
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SyncWithServer");
        intentFilter.addAction("AddRecipeToGroceryList");
        intentFilter.addAction("ChangeCheckedState");
        intentFilter.addAction("SaveRecipesToGroceryList");
        intentFilter.addAction("GetGroceryListFromLocalDatabase");
        intentFilter.addAction("RemoveRecipeFromGroceryList");
        intentFilter.addAction("AddItemToGroceryList");
        intentFilter.addAction("RemoveItemFromGroceryList");
        intentFilter.addAction("ModifyItemFromGroceryList");
        intentFilter.addAction("ClearCheckedItems");
        intentFilter.addAction("ClearList");
        intentFilter.addAction("PostChangesToServer");
        intentFilter.addAction("AddMealPlanToGroceryList");
        // Registered on the application context and not exported, so only broadcasts sent from
        // inside this app reach it. Broadcasts sent while paused are missed, which is why the list
        // is reloaded from the database on every resume.
        ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), groceryListChangeBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // whenever we resume, attempt to load the grocery list from the local database
        GroceryListSyncJobIntentService.startServiceToGetGroceryListFromDatabase();
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws if the receiver is not registered, so this must stay paired
        // with the registration in onResume.
        super.onPause();

        // when this fragment is paused (going out of focus), stop listening for changes to the model
        MiteFenApplication.getINSTANCE().unregisterReceiver(groceryListChangeBroadcastReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // always null out the listener object when we detach from the activity
        listener = null;
    }

    // when we detect a change in the grocery list, we need to sort it to ensure we notify with the formatted (sorted) list
    // this sorted list will be passed to the listener for further updates, which is responsible for managing
    // anything from the modification
    public final void onGroceryListChanged(ArrayList<GroceryListItem> unsortedList) {

        // sort this list using the current sort order
        synchronized (lock) {
            if (unsortedList != null) {
                // A null list keeps the current one. This only rebuilds the model; callers decide
                // how to notify the listener.
                groceryList = GroceryListSorter.sort(unsortedList, currentSortOrder);
            }
        }
    }

    // the listener can make calls to request a grocery list (presumably because its data was messed up),
    // and we'll repost our local grocery list
    public void getGroceryList() {
        // Does nothing until a list has been loaded.
        notifyListenerOfListChange();
    }

    // inform listeners when items are added
    public final void notifyListenerOfAddedItem(final GroceryListItem addedItem) {

        // lock this list to prevent concurrency issues where the list is being accessed on a different thread
        synchronized (lock) {

            // nothing to report without a list or an added item
            if (groceryList == null || addedItem == null) {
                return;
            }

            // this will return a section if its the only item in that section, which means we can safely add the
            // entire section safely
            Section<GroceryListItem> validSection = findSectionContainingOnlyThisItem(addedItem);
            // For an item that is alone in its section, the header is inserted with it. The
            // position reported is then the header's row rather than the item's.
            if (listener != null) {

                // if the section was found, its okay to post this update, since it will insert all the items in
                // the given section and its header at the index represented by the item position claculation
                // note: the index must be translated to the sectioned index
                if (validSection != null) {
                    final int itemPosition = getSectionedPosition(validSection);

                    Timber.tag("GroceryList").d("Added section at index = %1$d with item count = %2$d",
                            itemPosition, validSection.getSize());
                    listener.onGroceryListItemsAdded(groceryList, itemPosition, validSection.getSize() + 1, true);
                }

                // Otherwise, add one item
                else {
                    final int itemPosition = getSectionedPosition(addedItem);

                    Timber.tag("GroceryList").d("Added item at index = %d ", itemPosition);
                    listener.onGroceryListItemAdded(groceryList, itemPosition, true);
                }
            }
        }
    }

    /**
     * Returns the header row of the section with the same title, or -1 when no title matches.
     * Expects groceryList to be non-null.
     */
    public final int getSectionedPosition(Section<GroceryListItem> sectionContainingItem) {

        // first handle invalid result
        if (sectionContainingItem == null) { return -1; }

        // next, we need to loop through the sections of the list, and stop right before we reach this section
        int sectionCount = 0;
        // Sections are matched by title, not by reference. Each earlier section takes its header
        // row plus one row per item. With sections of 3 and 2 items, the second header is at 0 +
        // (3 + 1) = 4.
        for (Section<GroceryListItem> section : groceryList.sections) {
            if (section.getTitle().equals(sectionContainingItem.getTitle())) {
                return sectionCount;
            }
            // add the current group and all its items since we are moving forward until we meet the expected value
            // above
            sectionCount += (section.getSize() + 1);
        }

        return -1;
    }

    // pass back the index of the current item, which we can parse to find its index relative to the sectioned
    // list
    public final int getSectionedPosition(GroceryListItem item) {

        // handle the case of an invalid item
        if (item == null) {
            Timber.tag("GroceryList").d("Item was null; returning -1 as sectioned position");
            return -1;
        }

        // move to the position that the item is in
        int itemPosition = 0;
        // Rows are counted with headers included. With a first section of 3 items, the first item
        // of the second section is at 1 + 3 + 1 = 5. Items match by guid, so a changed copy of an
        // item is still found.
        for (Section<GroceryListItem> section : groceryList.sections) {
            // have to add 1 because the section header is there as well
            itemPosition++;
            for (GroceryListItem filteredItem : section.getItems()) {
                if (filteredItem.guid.equals(item.guid)) {
                    return itemPosition;
                }
                itemPosition++;
            }
        }

        Timber.tag("GroceryList").d("Item was not found in sections. Returning -1 as sectioned position");
        return -1;
    }

    // when the grocery list data changes, we'll call this to notify our listener of the content reset
    public final void notifyListenerOfListChange() {
        if (groceryList == null) { return; }
        if (listener != null) { listener.onGroceryListChanged(groceryList, currentSortOrder); }
    }

    // this method will add an item to the grocery list and update the model / remote database
    public void onItemAdded(final GroceryListItem item) {

        // check to make sure the item name is valid; we don't want to allow empty items in grocery list
        if (TextUtils.isEmpty(item.name)) { return; }

        // start the service to add items our grocery list
        GroceryListSyncJobIntentService.startServiceToAddItemToGroceryList(item);
    }

    // when we check or uncheck an item from the list, this method will propagate that change to the backend
    public void onItemCheckedStateChanged(final GroceryListItem itemWithUpdatedCheckedState) {
        // The display is updated locally before the service runs. On success the
        // ChangeCheckedState broadcast is ignored, so this local change stands.
        notifyListenerOfItemChange(itemWithUpdatedCheckedState);
        GroceryListSyncJobIntentService.startServiceToChangeCheckedStateOfItemInGroceryList(itemWithUpdatedCheckedState);
    }

    // given an item that has been changed, this method will determine if the list needs to be moved to another section
    // we have to follow a fairly specific set of steps when we handle this
    public final void notifyListenerOfItemChange(GroceryListItem itemWithUpdatedCheckedState) {

        // Expects a non-null list, because the log line below and every lookup read groceryList
        // directly.
        synchronized (lock) {

            // log the original set of sections
            Timber.tag("GroceryList").d("Grocery list prior to item change:\n%1$s", this.groceryList.toString());

            // get FROM indices
            int originalItemPosition = getSectionedPosition(itemWithUpdatedCheckedState);

            // get TO indices (if applicable)
            Section<GroceryListItem> originalSection = findSectionContainingThisItem(itemWithUpdatedCheckedState);
            // Positions are read before any change, so the move notifications below report the row
            // the item had on screen. If the item cannot be found, the whole list is re-sorted and
            // sent instead.
            if (originalItemPosition < 0 || originalSection == null) {
                sortGroceryList();
                return;
            }

            // Now we need to check all criteria for whether we need to:
            // (1) Modify location of item in section
            // (2) Remove entire section, and MOVE item to another existing
            // (3) Create a section, and move the item to that newly-created section

            // Option (1) is the simplest: simply check to see if the updated checked state of an item has caused
            // the original section where the item resided before that has the same sort, then sort
            // that group of items and sort accordingly
            Section<GroceryListItem> tempSection = GroceryListSorter.findSection(groceryList.sections,
                    GroceryListSorter.getSectionTitle(itemWithUpdatedCheckedState, currentSortOrder));
            // Sections are compared by reference. They are equal only when the item's title under
            // the current sort order still maps to the very section it sits in.
            if (tempSection == originalSection) {

                // re-sort all the items in each section (that's all we ever need to do)
                groceryList.items = GroceryListSorter.sortSectionItemsAlphabetically(groceryList.sections);

                // get the new index of this item after the move
                int newItemPosition = getSectionedPosition(itemWithUpdatedCheckedState);

                // now, we are able to simply move the items we know to move. No checking for sections is required
                if (listener != null) {
                    // this will occur if the item being moved became unchecked and is now above checked items
                    if (newItemPosition != originalItemPosition) {
                        Timber.tag("GroceryList").d("Item changed: %1$s moving item fromIndex = %2$d to %3$d in the same section.",
                                itemWithUpdatedCheckedState.isChecked, originalItemPosition, newItemPosition);
                        listener.onGroceryListItemMoved(groceryList, originalItemPosition, newItemPosition);
                    }

                    // otherwise the item kept its position, so it only needs to be refreshed in place
                    else {
                        Timber.tag("GroceryList").d("Item changed: %1$s moving item fromIndex = %2$d to %3$d (this is an in-situ change)",
                                itemWithUpdatedCheckedState.isChecked, originalItemPosition, newItemPosition);
                        listener.onGroceryListItemChanged(groceryList, originalItemPosition);
                    }
                }
            }

            // Option (2) is the second simplest case
            // the item is the only one in its section, so here we:
            // (1) Find (or recreate) the destination section
            // (2) Move the item from the original section to the destination section
            // (3) Delete the original section
            else if (originalSection.getSize() == 1 && originalSection.contentRequiredForDisplay()) {
                // Reached only when the title changed and the item was alone in a section that
                // needs content. That section would be left empty, so it must go.
                Timber.tag("GroceryList").d("Item changed: section with title %1$s is to be removed", originalSection.getTitle());

                // find the section the item belongs to after the change
                Section<GroceryListItem> moveToSection = GroceryListSorter.findSection(groceryList.sections,
                        GroceryListSorter.getSectionTitle(itemWithUpdatedCheckedState, currentSortOrder));

                // With no destination section, one is created, sorted into place and announced as
                // an added row before the old section is removed.
                if (moveToSection == null) {
                    Timber.tag("GroceryList").d("Item changed: section will be removed, but no TO section was found. " +
                            "Recreating section now...");

                    ////////////////////////////////////////////////////
                    // Recreate the section and all its content
                    ////////////////////////////////////////////////////

                    // first, we should add a new blank section with the appropriate title; once we do that, we'll add the
                    // item we are looking for into it
                    Section<GroceryListItem> newSection = GroceryListSorter.addSection(groceryList.sections,
                            GroceryListSorter.getSectionTitle(itemWithUpdatedCheckedState, currentSortOrder));

                    // next, resort the sections
                    Collections.sort(groceryList.sections, GroceryListSorter.GROCERY_LIST_SECTION_COMPARATOR);

                    // finally, move the "from" item into the correct section
                    newSection.addItem(itemWithUpdatedCheckedState);

                    // this section has now been created, with a single item in it
                    if (listener != null) {
                        listener.onGroceryListItemAdded(groceryList, getSectionedPosition(newSection), true);
                    }
                }
                // Otherwise, add THIS item to the section to move to
                else {
                    moveToSection.addItem(itemWithUpdatedCheckedState);
                }

                ////////////////////////////////////////////////////
                // Delete the original section and all its content
                ////////////////////////////////////////////////////

                // mark the original section as no longer needing its content and empty it
                originalSection.setContentRequiredForDisplay(false);
                // The old section is emptied rather than removed here, so its header still
                // occupies a row while the move is reported.
                originalSection.getItems().clear();

                // now, sort the items so that we can safely move the item(s) in question to the newly-created
                // section
                groceryList.items = GroceryListSorter.sortSectionItemsAlphabetically(groceryList.sections);

                // now, notify that the item will need to be moved (again); since we will be removing the section,
                // we will need to determine if he section moved up (say if an item was made UNCHECKED (one. of
                // the allowed options) or that item moved down after being marked checked.
                final int newItemPosition = getSectionedPosition(itemWithUpdatedCheckedState);
                // The move is reported before the removal, so the listener sees the item shift
                // first and the empty header disappear second.
                if (listener != null) {
                    // an unchanged position means the model is out of step, so fall back to a full re-sort
                    if (originalItemPosition == newItemPosition) {
                        Timber.tag("GroceryList").e("Item changed: section will be removed but item will stay in the same position %1$d; re-sort, something must be wrong.",
                                originalItemPosition);

                        // again, in this case we want to sort and present the entire list BUT in the new location
                        sortGroceryList();
                    }
                    else {
                        Timber.tag("GroceryList").d("Item changed: section will be removed; now moving the item fromIndex = %1$d toIndex = %2$d",
                                originalItemPosition, newItemPosition);

                        // in this case, the symptom of the changing sections is simply a shift up or down of the items, since
                        // one or more of them will be deleted during the process
                        listener.onGroceryListItemMoved(groceryList, originalItemPosition, newItemPosition);
                    }
                }

                // Taken after the original section was emptied but before it leaves the list, so
                // it can still be found. Earlier sections are counted at their current sizes,
                // including any section just added above.
                final int removedGroupPosition = (getSectionedPosition(originalSection));

                // if nothing was removed, check whether a section with the same title is still in the list
                if (!groceryList.sections.remove(originalSection)) {

                    Timber.tag("GroceryList").e("PANIC! Item was changed and its section should have been removed, " +
                            "but it was not!");

                    for (Section section : groceryList.sections) {
                        if (section.getTitle().equals(originalSection.getTitle())) {
                            Timber.tag("GroceryList").e("PANIC! Item was changed and its section should have been removed, " +
                                    "and it is STILL in the list!");
                            break;
                        }
                    }
                }

                if (listener != null) {
                    Timber.tag("GroceryList").d("Item changed: section was removed at index = %d", removedGroupPosition);

                    listener.onGroceryListItemRemoved(groceryList, removedGroupPosition);
                }
            }

            // If this case is met, then we will need to create a new section (see option 3 above)
            else if (sectionWillBeCreated(itemWithUpdatedCheckedState)) {

                // first, we should add a new blank section with the appropriate title; once we do that, we'll add the
                // item we are looking for into it
                Section<GroceryListItem> newSection = GroceryListSorter.addSection(groceryList.sections,
                        GroceryListSorter.getSectionTitle(itemWithUpdatedCheckedState, currentSortOrder));
                // The new section starts flagged as not needing content, so it can be announced as
                // a bare header row before the item moves into it.
                newSection.setContentRequiredForDisplay(false);

                // next, resort the sections
                Collections.sort(groceryList.sections, GroceryListSorter.GROCERY_LIST_SECTION_COMPARATOR);

                Timber.tag("GroceryList").d("Item changed: section to be created; section will be added at index = %d",
                        groceryList.sections.indexOf(newSection));
                if (listener != null) {
                    // Animation is off for this insert because the section has no item yet; the
                    // item arrives through the move notification below. The item's row is read
                    // again afterwards, because a header sorted above it shifts the item down by
                    // one.
                    listener.onGroceryListItemAdded(groceryList, getSectionedPosition(newSection), false);
                }

                // now, we have displayed a section header for an empty group (so that we can animate it in)
                // We now need to do a few things to finish what we started above:
                // (1) Move the item that we made this change to the newly created section
                // (2) Refresh the content of the section by notifying the list about it

                // the remaining thing to do is to move the item from one section to the newly created group
                // cache off the position of the item we are moving, so we can move it after the new section is re-added
                final int fromPosition = getSectionedPosition(itemWithUpdatedCheckedState);

                // find it, remove it, and add it
                Section<GroceryListItem> possiblyContainingSection = findSectionContainingThisItem(itemWithUpdatedCheckedState);

                // the section found for the item is expected to contain it
                if (possiblyContainingSection != null && !possiblyContainingSection.getItems().remove(itemWithUpdatedCheckedState)) {
                    Timber.tag("GroceryList").e("PANIC! The original section containing the item to move to newly created section " +
                            "did not contain the item to begin with!");
                }
                newSection.addItem(itemWithUpdatedCheckedState);
                // The flag is set back only once the item is in the section, so the section again
                // counts as needing content when it holds an item.
                newSection.setContentRequiredForDisplay(true);

                // now, sort the items so that we can safely move the item(s) in question to the newly-created
                // section
                groceryList.items = GroceryListSorter.sortSectionItemsAlphabetically(groceryList.sections);

                final int newPositionOfItem = getSectionedPosition(itemWithUpdatedCheckedState);

                if (listener != null) {
                    Timber.tag("GroceryList").d("Item changed: section created; notifying of movement fromIndex = %1$d toIndex = %2$d",
                            fromPosition, newPositionOfItem);
                    listener.onGroceryListItemMoved(groceryList, fromPosition, newPositionOfItem);
                }
            }

            // otherwise both sections already exist: remove the item from its section, move it to the
            // destination section, then sort the items in the sections and refresh.
            else {
                // remove the item from the section
                originalSection.getItems().remove(itemWithUpdatedCheckedState);

                // find the section to move it into
                Section<GroceryListItem> destinationSection =
                        GroceryListSorter.findSection(groceryList.sections,
                                GroceryListSorter.getSectionTitle(itemWithUpdatedCheckedState, currentSortOrder));
                // The item is already out of its old section at this point. The full re-sort
                // rebuilds every section from groceryList.items, which still holds the item.
                if (destinationSection == null) {

                    // just do it the hard way in this case, which would only occur if something was wrong
                    sortGroceryList();
                    return;
                }

                // add the item to its new section, then sort and notify of the move
                destinationSection.getItems().add(itemWithUpdatedCheckedState);

                // re-sort the items in each section
                groceryList.items = GroceryListSorter.sortSectionItemsAlphabetically(groceryList.sections);

                // get the new index of this item after the move
                final int newPosition = getSectionedPosition(itemWithUpdatedCheckedState);

                // now, since we added this item to a section that actually existed already, we SHOULD be able to get
                // away with just telling the list to move the given item fromIndex the original section to the destination section
                // this will preserve the visual movement so that the user can see what is happening
                if (listener != null) {
                    Timber.tag("GroceryList").d("Item changed: %1$s moving item fromIndex = %2$d to %3$d (no creation/deletion required)",
                            itemWithUpdatedCheckedState.isChecked, originalItemPosition, newPosition);

                    // Both sections keep their headers, so a single move covers the change.
                    listener.onGroceryListItemMoved(groceryList, originalItemPosition, newPosition);
                }
            }

            Timber.tag("GroceryList").d("Grocery list post item changes:\n%1$s", this.groceryList.toString());
        }
    }

    /**
     * True when no section exists yet under the title the item maps to in the current sort order.
     */
    public final boolean sectionWillBeCreated(GroceryListItem itemWithUpdatedCheckedState) {
        return GroceryListSorter.findSection(groceryList.sections,
                GroceryListSorter.getSectionTitle(itemWithUpdatedCheckedState, currentSortOrder)) == null;
    }

    /**
     * Matches by guid and returns the first section holding the item, or null. Expects a non-null
     * list.
     */
    public final Section<GroceryListItem> findSectionContainingThisItem(GroceryListItem item) {

        // loop through all sections, and try to match the given item guid to an item in the item list
        for (Section<GroceryListItem> section : groceryList.sections) {
            for (GroceryListItem sectionItem : section.getItems()) {
                if (sectionItem.guid.equals(item.guid)) {
                    return section;
                }
            }
        }

        return null;
    }

    /**
     * Returns the section only when it holds exactly one item, this one.
     */
    public final Section<GroceryListItem> findSectionContainingOnlyThisItem(GroceryListItem item) {
        Section<GroceryListItem> matchingSection = findSectionContainingThisItem(item);
        if (matchingSection == null) {
            return null;
        }

        return matchingSection.getSize() == 1 ? matchingSection : null;
    }

    /**
     * This method propagates a change in an item (other than its "checked" state) to the backend via the intent service
     * It also updates the item in the local cached list, and notifies the UI that its been changed so that it will
     * get reloaded in the UI
     */
    public void onItemChanged(GroceryListItem item) {

        // ignore a null item
        if (item == null) { return; }

        synchronized (lock) {

            // Without a list, the local move is skipped but the edit service is still started.
            if (groceryList != null) {
                notifyListenerOfItemChange(item);
            }

            // locate the item in the list so we can tell the UI what content is innacurate
            int itemPosition = groceryList != null ? getSectionedPosition(item) : -1;

            // if the item is in the list, tell the UI that it has changed -- the updated item model could have
            // any number of changes in it, including name, quantity, uom, or something
            if (itemPosition >= 0) {
                // The item's row is looked up after any move, so the change notification targets
                // where the item now sits.
                if (listener != null) { listener.onGroceryListItemChanged(groceryList, itemPosition); }
            }

            // start the service to modify this one item
            GroceryListSyncJobIntentService.startServiceToEditItemsInGroceryList(item);
        }
    }

    /**
     * This method removes an item from the list; here, we require complicated logic in order to handle various
     * conditions that would make the UI update properly.
     */
    public void onItemRemoved(GroceryListItem item) {
        synchronized (lock) {

            // locate the item in the list so we can tell the UI what content is innacurate
            int itemPosition = getSectionedPosition(item);

            // if this position is invalid, we should just notify our listener that the list itself is innacurate and have them
            // reload the list themselves
            if (itemPosition < 0) {
                notifyListenerOfListChange();
                return;
            }

            // find the section holding the item; without one, have the listener reload the list
            final Section<GroceryListItem> section = findSectionContainingThisItem(item);
            if (section == null) {
                notifyListenerOfListChange();
                return;
            }

            // Here, we again need to check if the section will be invalid without the current item being removed;
            // in that case we remove the whole section and notify of the bulk removal of section and item
            if (listener != null) {
                // An item that is the last one in a section needing content takes its header with
                // it. That is two rows, header then item, starting at the header's row.
                if (section.getSize() == 1 && section.contentRequiredForDisplay()) {

                    // First, get position of section
                    final int sectionIndex = getSectionedPosition(section);

                    // remove the section and the item from the list
                    groceryList.sections.remove(section);
                    // Local removal happens only while a listener is attached; the service request
                    // below is sent either way.
                    groceryList.items.remove(item);

                    // now, notify the listener that the section header and its item were removed
                    listener.onGroceryListItemsRemoved(groceryList, sectionIndex, 2);
                }

                // otherwise, simply remove this one item
                else {
                    section.getItems().remove(item);
                    groceryList.items.remove(item);
                    listener.onGroceryListItemRemoved(groceryList, itemPosition);
                }
            }

            // now, notify the service to remove this item
            GroceryListSyncJobIntentService.startServiceToRemoveItemsFromGroceryList(item);
        }
    }

    // rebuilds the sorted list from the current items using the current sort order
    public final void sortGroceryList() {
        synchronized (lock) {
            if (groceryList != null) {
                // Rebuilds all sections from groceryList.items, which discards any section edits
                // made in place, then sends the whole list.
                groceryList = GroceryListSorter.sort(groceryList.items, currentSortOrder);

                notifyListenerOfListChange();
            }
        }
    }

    // in the case that the content needs to be sorted only locally, this is called
    // note: we don't call api sync service in this case, only locally sort content
    public void sortGroceryList(int sortOrder) {
        // The same order returns early, so no rebuild or notification happens.
        if (sortOrder == currentSortOrder) { return; }
        currentSortOrder = sortOrder;
        sortGroceryList();
    }

    /**
     * This will return a share string formatted as "Section Title\nitem1\nitem2\nitem3\n\n\nnext section..."
     */
    public String getGroceryListShareText() {
        synchronized (lock) {
            // Returns an empty string before any list is loaded.
            if (groceryList == null) { return ""; }
            StringBuilder result = new StringBuilder();

            for (Section<GroceryListItem> section : groceryList.sections) {
                result.append(section.getTitle()).append("\n");
                for (GroceryListItem item : section.getItems()) {
                    // The quantity precedes the name with a space only when present. A section
                    // "Produce" with "2" apples and bananas gives "Produce\n2
                    // apples\nbananas\n\n\n".
                    if (!TextUtils.isEmpty(item.displayQuantity)) {
                        result.append(item.displayQuantity).append(" ");
                    }

                    result.append(item.name).append("\n");
                }

                result.append("\n\n");
            }

            return result.toString();
        }
    }

    /**
     * The model should be notified when the UI removes a section from the grocery list. In this case,
     * we remove the section and its items from our cached grocery list, make sure receivers are made aware
     * about the change, and ask the service to remove the items.
     */
    public void onSectionRemoved(Section<GroceryListItem> removedSection) {
        // An empty section returns early, which also keeps get(0) below from running on an empty
        // list.
        synchronized (lock) {

            // just return if section is empty
            if (removedSection.getSize() == 0) {
                return;
            }
            // The position must be read before the section leaves the list; afterwards the title
            // lookup returns -1.
            final int removedSectionPosition = getSectionedPosition(removedSection);

            // if we are deleting a section that came from a recipe while sorted by recipe, the recipe is
            // removed from the grocery list as well
            // NOTE: This should NOT delete a recipe without a parent recipe id
            if (currentSortOrder == 1
                    && removedSection.getItems().get(0).recipeId != 0) {

                // pull the details from the database and remove the recipe
                AppDatabase db = MiteFenApplication.getINSTANCE().getAppDatabase();
                // Only the first item's recipe id is read. The recipe details are loaded from the
                // database on the calling thread while the lock is held.
                GroceryListSyncJobIntentService.startServiceToRemoveRecipeFromGroceryList(db.recipeDetailsDao()
                        .getRecipeDetailById(removedSection.getItems().get(0).recipeId));
            }

            // remove the section's items from the local item list
            groceryList.items.removeAll(removedSection.getItems());

            // then remove the section itself
            groceryList.sections.remove(removedSection);

            // notify listeners if valid
            if (listener != null) {
                // The count is the header plus its items, so a section with 3 items removes 4 rows
                // from its header position.
                listener.onGroceryListItemsRemoved(groceryList, removedSectionPosition, removedSection.getSize() + 1);
            }

            // now, notify the service to remove these items
            for (GroceryListItem item : removedSection.getItems()) {
                // One service request is started per item.
                GroceryListSyncJobIntentService.startServiceToRemoveItemsFromGroceryList(item);
            }
        }
    }

    /**
     * This will wipe out completely all items in the grocery list
     */
    public void clearList() {
        // Each section contributes one header row and each item one row. With 2 sections and 5
        // items, 7 rows are removed starting at row 0.
        int previousItemCount = (groceryList != null && groceryList.sections != null ? groceryList.sections.size() : 0) +
                (groceryList != null && groceryList.items != null ? groceryList.items.size() : 0);
        // The list is replaced with a sorted empty list rather than null, so later calls still
        // find a list to work on.
        groceryList = GroceryListSorter.sort(new ArrayList<>(), currentSortOrder);

        if (listener != null) {
            listener.onGroceryListItemsRemoved(groceryList, 0, previousItemCount);
        }


        // call the service to clear the grocery list
        GroceryListSyncJobIntentService.startServiceToClearGroceryList();
    }

    /**
     * This will clear all items in the marked section of the list.
     */
    public void clearMarkedItems() {
        synchronized (lock) {
            // Re-sorts first, so the section lookup below works on freshly built sections. Expects
            // at least one section, since the last one is read unguarded.
            sortGroceryList();

            // the marked section is normally the last one; otherwise look it up by its title
            Section<GroceryListItem> checkedSection = groceryList.sections.get(groceryList.sections.size() - 1);
            // When the last section's title differs, the first section whose title matches the
            // marked title is used. If none matches, the last section stays selected.
            if (!checkedSection.getTitle().toString().equals(getString(R.string.marked_section_title))) {
                for (Section<GroceryListItem> section : groceryList.sections) {
                    if (section.getTitle().toString().equals(getString(R.string.marked_section_title))) {
                        checkedSection = section;
                        break;
                    }
                }
            }

            // get the position of the marked section
            final int startPosition = getSectionedPosition(checkedSection);
            final int endPosition = startPosition + checkedSection.getSize() + 1;
            groceryList.items.removeAll(checkedSection.getItems());

            // simply remove it from the list
            groceryList.sections.remove(checkedSection);

            // notify listeners if valid
            if (listener != null) {
                listener.onGroceryListItemsRemoved(groceryList, startPosition, endPosition - startPosition);
            }

            // now, notify the service to remove checked items
            GroceryListSyncJobIntentService.startServiceToClearCheckedItems();
        }
    }

    /**
     * Goal of this method is to take what the user currently sees and refresh from server. We
     * don't attempt to show what happened before the user clicked refresh
     */
    public void refreshGroceryList() {
        GroceryListSyncJobIntentService.startServiceToSyncWithServer();
    }

    /**
     * Here, we register a receiver that can handle communication between the list db/model and the intent
     * service to properly initiate the list syncing from remote service. All communication back from intent service to
     * parent fragment occurs through the broadcast receiver, which receives information back from the list service
     * via a broadcast message
     */
    public final BroadcastReceiver groceryListChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts without extras are ignored entirely, whatever their action.
            Bundle extras = intent.getExtras();

            // if this bundle is null, return
            if (extras == null) {
                return;
            }

            // otherwise, decode the intent and do the work it needs done
            // all intents will include the updated list, so this list is set in the model,
            ArrayList<GroceryListItem> groceryListModel = extras.getParcelableArrayList("GroceryList");

            // if we have no list yet, take the received one and reload everything
            if (groceryList == null) {
                // Until a list exists, any broadcast's list is taken and sent whole, whatever its
                // action or status.
                onGroceryListChanged(groceryListModel);
                notifyListenerOfListChange();
                return;
            }

            // if the status of the action was a failure to update, we should update our local model to reflect the last known
            // good state
            final boolean actionWasSuccessful = intent.getBooleanExtra("ActionStatus", false);
            // A missing status counts as failure. On failure the broadcast list replaces the local
            // model, undoing local changes, before the error is reported.
            if (!actionWasSuccessful) {
                onGroceryListChanged(groceryListModel);
                notifyListenerOfListChange();

                // if the listener is valid, we should notify the parent of this failure, and it should
                // handle displaying error to the user
                if (listener != null) {

                    // try and get the raw error message
                    String errorMessage = extras.getString("GroceryListErrorMessage", null);
                    if (TextUtils.isEmpty(errorMessage)) {
                        // Without a raw message, one is built from the error code using the
                        // singular form of the grocery list resource.
                        errorMessage = VolleyUtils.getErrorMessage(getContext(),
                                extras.getInt("GroceryListActionError"), R.plurals.resource_grocery_list, 1, true);
                    }

                    listener.onGroceryListSyncError(errorMessage);
                }
                return;
            }

            // the contents of the grocery list are managed mostly in the UI by the parent object List Fragment;
            // here, it sends a message to the list with the updated content so that it can reload itself.
            GroceryListItem groceryItem = extras.getParcelable("GroceryListItem");
            String actionModified = intent.getAction();
            if (actionModified == null) { return; }

            // finally perform validation steps on the list of grocery data items
            switch (actionModified) {

                ///////////////////////////////////////////////////////////////////////
                // newly added items are inserted into the displayed list
                ///////////////////////////////////////////////////////////////////////
                case "AddItemToGroceryList":
                case "AdditAddItemsToGroceryList":
                    onGroceryListChanged(groceryListModel);
                    // The model is rebuilt first so the added item can be located in the new
                    // sections.
                    notifyListenerOfAddedItem(groceryItem);
                    break;

                ///////////////////////////////////////////////////////////////////////
                // these changes were already applied locally, so nothing is updated here
                ///////////////////////////////////////////////////////////////////////
                case "ModifyItemFromGroceryList":
                // These actions were applied locally before the service ran, so a successful
                // result changes nothing here; only the failure path above reloads.
                case "PostChangesToServer":
                case "ChangeCheckedState":
                case "RemoveItemFromGroceryList":
                case "RemoveRecipeFromGroceryList":
                case "ClearList":
                case "ClearCheckedItems":
                    break;

                case "SaveRecipesToGroceryList":
                    onGroceryListChanged(groceryListModel);

                    // if we are sorted using the recipe content, we will _need_ to reload the
                    // entire content in order to properly display it to the user
                    if (currentSortOrder == 1) {
                        // Under other sort orders the model is updated without notifying the
                        // listener, so the display picks up the change at the next full
                        // notification.
                        notifyListenerOfListChange();
                    }
                    break;

                case "AddMealPlanToGroceryList":
                    // Meal plan items are forwarded only when present and non-empty; the model is
                    // not changed here.
                    ArrayList<MealPlanItem> mealPlanItems = intent.getParcelableArrayListExtra("MealPlanItems");

                    if (mealPlanItems != null && !mealPlanItems.isEmpty() && listener != null) {
                        listener.onMealPlanAddedToGroceryList(mealPlanItems);
                    }
                    break;

                //////////////////////////////////////////////////////////////////////
                // everything else reloads the whole list
                //////////////////////////////////////////////////////////////////////
                default:
                    // Any other registered action, such as SyncWithServer or
                    // GetGroceryListFromLocalDatabase, rebuilds and resends the whole list.
                    onGroceryListChanged(groceryListModel);
                    notifyListenerOfListChange();
                    break;
            }
        }
    };

    // interface to relay any informatino about modifications to the grocery list
    public interface GroceryListModelListener {

        /**
         * Notifies the parent fragment that the list has changed and needs presentation. Passes the
         * modified grocery list object, and the current sort order to the listener
         */
        void onGroceryListChanged(SortedGroceryList newGroceryList, int sortOrderApplied);

        /**
         * Notifies our parent that one or more items have been added, and that it should decide the
         * best way to show that change in UI to the user
         */
        void onGroceryListItemsAdded(SortedGroceryList updatedGroceryList, int firstItemInsertedPosition,
                                     int totalItemsInserted, boolean animate);

        /**
         * Here, we notify that the item has been added, and provide the index of that added item in the list
         */
        void onGroceryListItemAdded(SortedGroceryList updatedGroceryList, int itemPosition, boolean animate);

        /**
         * Notify listeners that the item has simply been updated in place
         */
        void onGroceryListItemChanged(SortedGroceryList updatedGroceryList, int originalPosition);

        /**
         * Notify listeners that the item has been removed, and that they should handle the removal accordingly
         */
        void onGroceryListItemRemoved(SortedGroceryList updatedGroceryList, int itemPosition);
        /**
         * Removes totalItemsToRemove consecutive rows starting at itemPosition, counting section
         * headers as rows.
         */
        void onGroceryListItemsRemoved(SortedGroceryList updatedGroceryList, int itemPosition, int totalItemsToRemove);

        /**
         * If an error occurs that should be reported to the user, this method should be called; it is also an
         * indication that the data model was invalidated, and should probably be refreshed
         */
        void onGroceryListSyncError(String errorMessage);

        /**
         * This method is called when an item is moved within the grocery list
         */
        void onGroceryListItemMoved(SortedGroceryList updatedGroceryList, int fromItemPosition, int toItemPosition);

        /**
         * Called when entire meal plan is added to grocery list
         */
        void onMealPlanAddedToGroceryList(ArrayList<MealPlanItem> mealPlanItems);
    }
}
