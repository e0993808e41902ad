package com.mitefen.android.api.models;

import com.mitefen.android.R;

import java.io.Serializable;
import java.util.Date;

/**
 * This class represents the basic data type of a menu planner item.
 */
public class MenuPlannerItem implements Serializable, Comparable<MenuPlannerItem> {
  private static final long serialVersionUID = -5810568923338213031L;

  /**
   * Local change state for syncing. The newInstance methods start items as ADDED.
   */
  public enum LocalStatusTypes {
    ADDED, MODIFIED, DELETED, UNMODIFIED;
  }

  public enum Meals {
    /**
     * The numbers are 1, 3 and 5, not consecutive, so use valueOf(int) rather than ordinal().
     */
    BREAKFAST(1, R.string.mp_breakfast), 
    LUNCH(3,R.string.mp_lunch), 
    DINNER(5, R.string.mp_dinner);

    protected int number, nameRes;

    Meals(int number, int nameRes) {
      this.number = number;
      this.nameRes = nameRes;
    }

    /**
     * Returns the Meals object associated with that number, or null.
     */
    public static Meals valueOf(int number) {
      for (Meals m : Meals.values()) {
        if (m.getNumber() == number) {
          return m;
        }
      }
      // Unknown numbers, such as 2, give null.
      return null;
    }

    /**
     * Gets the resource id of the name of this meal type.
     */
    public int getNameRes() {
      return this.nameRes;
    }
    
    /**
     * Gets the actual meal number value to be sent to the server
     */
    public int getNumber() {
      return this.number;
    }
    
    /**
     * Gets them in order.
     */
    public static Meals[] getOrderedMeals() {
      return new Meals[]{BREAKFAST, LUNCH, DINNER};
    }
  }
  
  public int ID;
  public String GUID;
  public int LineOrder;
  public Date LastModified;
  public Date CreationDate;
  public MenuPlannerDate Date;
  /**
   * Defaults to dinner, number 5.
   */
  public int Meal = Meals.DINNER.number;
  public LocalStatusTypes LocalStatus;

  /**
   * All MenuPlannerItems will be equal to each other if they have an
   * equal GUID.
   */
  @Override
  public boolean equals(Object o) {
    // Throws if this GUID is null.
    return (o instanceof MenuPlannerItem && this.GUID.equals(((MenuPlannerItem) o).GUID));
  }

  /**
   * This dictates the sort order of lines in a menu plan.
   */
  @Override
  public int compareTo(MenuPlannerItem another) {
    // First order by meal number
    if (this.Meal > another.Meal) {
      return 1;
    }
    if (this.Meal < another.Meal) {
      return -1;
    }
    // Within the same meal, order by line number
    if (this.LineOrder > another.LineOrder) {
      return 1;
    }
    return this.LineOrder < another.LineOrder ? -1 : 0;
  }
}
