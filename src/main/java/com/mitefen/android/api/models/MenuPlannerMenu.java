package com.mitefen.android.api.models;

import com.mitefen.android.utilities.RandomGUID;

import java.util.Date;

/**
 * Represents a menu in a menu plan.
 */
public class MenuPlannerMenu extends MenuPlannerItem {
  private static final long serialVersionUID = 8252624742042091053L;

  /**
   * These default to 0, and newInstance leaves them unset.
   */
  public int RecipeID;
  public int Servings;
  public int RequestedServings;

  /**
   * Makes a new instance of a menu planner menu
   */
  public static MenuPlannerMenu newInstance() {
    // Figure out what time it is
    Date currentDate = new Date();
    // Make a new menu planner menu
    MenuPlannerMenu planMenu = new MenuPlannerMenu();
    // Give that menu planner menu a GUID for syncing to the server
    planMenu.GUID = RandomGUID.getGUID();
    // Give the menu planner menu the creation and last modified times
    planMenu.CreationDate = currentDate;
    // Both fields share one Date object, so changing one changes the other.
    planMenu.LastModified = currentDate;
    // Set the local status to ADDED
    planMenu.LocalStatus = MenuPlannerItem.LocalStatusTypes.ADDED;
    // Initially, new menus will have 0 as their line number.
    planMenu.LineOrder = 0;
    // Return the constructed object for use in the menu planner
    return planMenu;
  }

}
