package com.mitefen.android.api.models;

import com.mitefen.android.utilities.RandomGUID;

import java.util.Date;

/**
 * Represents a recipe in a menu plan.
 */
public class MenuPlannerRecipe extends MenuPlannerItem {
	private static final long serialVersionUID = 8252624742042091053L;
              
	/**
	 * These default to 0, and newInstance leaves them unset.
	 */
	public int RecipeID;
	public int Servings;
	public int RequestedServings;

  /**
   * Makes a new instance of a menu planner Recipe
   */
  public static MenuPlannerRecipe newInstance() {
    // Figure out what time it is
    Date currentDate = new Date();
    // Make a new menu planner recipe
    MenuPlannerRecipe planRecipe = new MenuPlannerRecipe();
    // Give that menu planner recipe a GUID for syncing to the server
    planRecipe.GUID = RandomGUID.getGUID();
    // Give the menu planner recipe the creation and last modified times
    planRecipe.CreationDate = currentDate;
    // Both fields share one Date object, so changing one changes the other.
    planRecipe.LastModified = currentDate;
    // Set the local status to ADDED
    planRecipe.LocalStatus = MenuPlannerItem.LocalStatusTypes.ADDED;
    // Initially, new recipes will have 0 as their line number.
    planRecipe.LineOrder = 0;
    // Return the constructed object for use in the menu planner
    return planRecipe;
  }
}
