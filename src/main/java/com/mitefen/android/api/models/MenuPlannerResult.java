/*
 * Holds a planner's notes, recipes and full menus in separate lists. findMenuItems gathers from
 * all three the entries dated on one day that are not marked deleted, and updateItem swaps a
 * recipe or note, found by its old GUID, for an edited copy marked modified.
 */
package com.mitefen.android.api.models;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MenuPlannerResult {
	public List<MenuPlannerNote> Notes = new ArrayList<MenuPlannerNote>();
	public List<MenuPlannerRecipe> Recipes = new ArrayList<MenuPlannerRecipe>();
	public List<MenuPlannerMenu> Menus = new ArrayList<MenuPlannerMenu>();
	public List<RecipeExtended> RecipeObjects;
	
	/**
	 * Matches with Calendar.equals, so an entry counts only when its Date is the same instant with
	 * the same calendar settings; results list notes first, then recipes, then menus.
	 */
	public List<MenuPlannerItem> findMenuItems(Calendar date) {
		List<MenuPlannerItem> menuItems = new ArrayList<MenuPlannerItem>();
		
		// Search notes
		for (MenuPlannerItem item : Notes)
			if (item.Date.equals(date) && item.LocalStatus != MenuPlannerItem.LocalStatusTypes.DELETED)
				menuItems.add(item);
		
		// Search recipes
		for (MenuPlannerItem item : Recipes)
			if (item.Date.equals(date) && item.LocalStatus != MenuPlannerItem.LocalStatusTypes.DELETED)
				menuItems.add(item);
		// Search full menus
		for (MenuPlannerItem item : Menus)
			if (item.Date.equals(date) && item.LocalStatus != MenuPlannerItem.LocalStatusTypes.DELETED)
				menuItems.add(item);
		return menuItems;
	}
	
	// Converts a calendar object into a date string (YYYY-MM-DD format)
	public static String calandarAsDateString(Calendar cal) {
		// MONTH is zero-based, hence the +1: month index 2 with day 7 gives "-03-07", while the
		// year is not padded.
		String s = cal.get(Calendar.YEAR) + "-" + leftZeroPad(cal.get(Calendar.MONTH) + 1, 2) + "-"
				+ leftZeroPad(cal.get(Calendar.DAY_OF_MONTH), 2);
		return s;
	}

	/**
	 * Prepends zeros until the text reaches minLength, so 7 with length 2 gives "07" and 123 stays
	 * "123".
	 */
	private static String leftZeroPad(int value, int minLength) {
		String result = "" + value;
		while (result.length() < minLength)
			result = "0" + result;
		return result;
	}
	
	/**
	 * Recipes are searched before notes, and newItem is cast to the matched list's type, so it has
	 * to be a MenuPlannerRecipe to replace a recipe and a MenuPlannerNote to replace a note, or a
	 * ClassCastException is thrown. If no GUID matches, neither list changes.
	 */
	public void updateItem(String oldGUID, MenuPlannerItem newItem) {
		MenuPlannerItem itemToUpdate = null;
		
		// Set the item status to modified
		newItem.LocalStatus = MenuPlannerItem.LocalStatusTypes.MODIFIED;
		
		// Look for this item in Recipes
		for (MenuPlannerRecipe recipe : Recipes) {
			if (recipe.GUID.equals(oldGUID)) {
				itemToUpdate = recipe;
				break;
			}
		}

		if (itemToUpdate == null) {
			// Look for this item in notes
			for (MenuPlannerNote note : Notes) {
				if (note.GUID.equals(oldGUID)) {
					itemToUpdate = note;
					break;
				}
			}
			if (itemToUpdate != null) {
				// removeIf drops every note with that GUID, not just the first one found.
				Notes.removeIf(note -> note.GUID.equals(oldGUID));
				Notes.add((MenuPlannerNote) newItem);
			}
		} else {
			Recipes.remove(itemToUpdate);
			Recipes.add((MenuPlannerRecipe) newItem);
		}
	}
}
