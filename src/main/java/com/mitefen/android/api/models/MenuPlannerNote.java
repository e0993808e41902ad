package com.mitefen.android.api.models;

import com.mitefen.android.utilities.RandomGUID;

import java.util.Date;

/**
 * This class represents a menu planner note. A menu planner note is a line in a
 * menu which is not actually a recipe, but just a note. For example, such a
 * note might be "Macaroni and cheese - could be nice.". It is not otherwise
 * associated with a recipe.
 */
public class MenuPlannerNote extends MenuPlannerItem {
  private static final long serialVersionUID = -4270597816810298399L;

  public String Text;

  /**
   * Returns an instance of a menu planner note with the default fields set and
   * a GUID generated.
   */
  public static MenuPlannerNote newInstance() {
    // Figure out what time it is
    Date currentDate = new Date();
    // Make new menu planner note with a GUID
    MenuPlannerNote note = new MenuPlannerNote();
    // Every new note gets this same ID; only the GUID tells new notes apart.
    note.ID = 34132;
    note.GUID = RandomGUID.getGUID();
    // Set creation date and last modified values
    note.CreationDate = currentDate;
    // Both fields share one Date object, so changing one changes the other.
    note.LastModified = currentDate;
    // Set the local status to ADDED
    note.LocalStatus = MenuPlannerItem.LocalStatusTypes.ADDED;
    // Initially, new notes will have 0 as their line number.
    note.LineOrder = 0;
    // Return the constructed object for use in the menu planner
    return note;
  }

  /**
   * A menu planner note is equal to another menu planner note only if it has
   * the same note text.
   */
  @Override
  public boolean equals(Object o) {
    // Replaces GUID equality: notes with the same text are equal even with different GUIDs. Throws
    // if this Text is null.
    return (o instanceof MenuPlannerNote && this.Text
        .equals(((MenuPlannerNote) o).Text));
  }
}
